/*
 * Wraps a string as a runtime instance of the Folder annotation, so a Folder qualifier carrying a
 * chosen value can be passed to CDI as an object.
 */
package com.ibm.ba.glass.annotations;

import javax.enterprise.util.AnnotationLiteral;

@SuppressWarnings("all")
public class RootFolderLiteral extends AnnotationLiteral<Folder> implements Folder {
   
   private static final long serialVersionUID = 1L;
   private String name;
   
   public RootFolderLiteral(String name) {
      this.name = name;
   }

   @Override
   public String value() {
      return this.name;
   }

}
