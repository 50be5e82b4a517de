/*
 * Runtime-visible parameter annotation whose single value names a header for that parameter.
 */
package com.ibm.norbevia.rs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface HeaderParameter {
	String value();
}
