/*
 * Runtime-visible method annotation carrying one string value, read reflectively from the
 * annotated method.
 */
package com.ibm.norbevia.rs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Produces {
	 String value();
}
