package com.ibm.ba.glass.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Selects a cache implementation (PerspectivesCache, CacheKeyGenerator) by name; see CacheFactory.
 * Not inherited, so a subclass is not selected under its superclass's name.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
public @interface Cache {
   String value();
}
