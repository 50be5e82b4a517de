/*
 * Runtime-visible parameter annotation naming a path parameter, plus a shared constant name
 * "wildcard".
 */
package com.ibm.norbevia.rs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface PathParameter {
	String WILDCARD_PARAMETER_NAME = "wildcard";
	String value();
}
