/*
 * Wraps a string as a runtime instance of the DefaultTheme annotation, so a DefaultTheme qualifier
 * can be built and passed as an object in CDI calls.
 */
package com.ibm.ba.glass.annotations;

import javax.enterprise.util.AnnotationLiteral;

@SuppressWarnings("all")
public class DefaultThemeLiteral extends AnnotationLiteral<DefaultTheme> implements DefaultTheme {
   
   private static final long serialVersionUID = 1L;
   private String name;
   
   public DefaultThemeLiteral(String name) {
      this.name = name;
   }

   @Override
   public String value() {
      return this.name;
   }

}
