/*
 * Wraps a string as a runtime instance of the Loader annotation, so a Loader qualifier carrying a
 * chosen value can be passed to CDI as an object.
 */
package com.ibm.ba.glass.annotations;

import javax.enterprise.util.AnnotationLiteral;

@SuppressWarnings("all")
public class LoaderLiteral extends AnnotationLiteral<Loader> implements Loader {
   
   private static final long serialVersionUID = 1L;
   private String name;
   
   public LoaderLiteral(String name) {
      this.name = name;
   }

   @Override
   public String value() {
      return this.name;
   }

}
