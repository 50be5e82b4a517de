/*
 * Wraps a string as a runtime instance of the Cache annotation, so code can pass a Cache qualifier
 * as an object, for example to a CDI lookup.
 */
package com.ibm.ba.glass.annotations;

import javax.enterprise.util.AnnotationLiteral;

@SuppressWarnings("all")
public class CacheLiteral extends AnnotationLiteral<Cache> implements Cache {
   
   private static final long serialVersionUID = 1L;
   private String name;
   
   
   public CacheLiteral(String name) {
      this.name = name;
   }

   /**
    * AnnotationLiteral builds equals and hashCode from this member, so two literals made with the
    * same name compare equal.
    */
   @Override
   public String value() {
      return this.name;
   }

}
