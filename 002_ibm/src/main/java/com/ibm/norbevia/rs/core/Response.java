/*
 * Read-only view of a reply: entity, entity class, status and header map.
 */
package com.ibm.norbevia.rs.core;

import java.util.Map;

public interface Response<T> {

	public T getEntity();

	public Class<?> getEntityClass();

	public Status getStatus();

	public Map<String, String> getHeaders();

}
