/*
 * Supplies an instance of T on each provide call and exposes T's Class.
 */
package com.ibm.norbevia.rs.core;

public interface ResourceProvider<T> {

	T provide();

	Class<T> getProvidedClass();

}
