package com.ibm.norbevia.rs.core;

import com.ibm.norbevia.rs.DELETE;
import com.ibm.norbevia.rs.GET;
import com.ibm.norbevia.rs.POST;
import com.ibm.norbevia.rs.PUT;

import java.lang.annotation.Annotation;
import java.util.Locale;

/**
 * The HTTP methods a resource method answers, each marked by its annotation.
 */
public enum RequestType {
	GET(GET.class),
	POST(POST.class),
	PUT(PUT.class),
	DELETE(DELETE.class);

	private final Class<? extends Annotation> annotation;

	RequestType(Class<? extends Annotation> annotation) {
		this.annotation = annotation;
	}

	public Class<? extends Annotation> getAnnotation() {
		return annotation;
	}

	/**
	 * The type of a method name in any case, e.g. "get"; an unknown name throws
	 * IllegalArgumentException.
	 */
	public static RequestType fromString(String method) {
		return valueOf(method.toUpperCase(Locale.ENGLISH));
	}
}
