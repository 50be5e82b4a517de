/*
 * Turns an entity of type T into streamable ResponseContent.
 */
package com.ibm.norbevia.rs.core;

public interface ResponseContentFactory<T> {

	public ResponseContent create(T message);

}
