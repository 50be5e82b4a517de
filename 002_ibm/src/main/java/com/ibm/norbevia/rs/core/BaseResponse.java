/*
 * Immutable holder of a response entity, status and header map, with the entity's class captured
 * at construction.
 */
package com.ibm.norbevia.rs.core;

import java.util.Map;

/**
 * {@link Response} implementation
 *
 * @param <T>
 *            The entity type.
 */
class BaseResponse<T> implements Response<T> {

	private final T entity;

	private final Class<?> entityClazz;

	private final Status status;

	private final Map<String, String> headers;

	BaseResponse(T entity, Status status, Map<String, String> headers) {
		this.entity = entity;
		// The entity must be non-null, since getClass() on null throws NullPointerException.
		this.entityClazz = entity.getClass();
		this.status = status;
		// The map is kept by reference, so entries added through getHeaders, as ErrorResponse
		// does, reach the written response.
		this.headers = headers;
	}

	@Override
	public T getEntity() {
		return entity;
	}

	@Override
	public Class<?> getEntityClass() {
		return entityClazz;
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

}
