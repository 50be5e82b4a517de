package com.ibm.ba.glass.exception;

import java.io.IOException;

/**
 * Exception indicating that the resource was not found inside the loader
 * 
 *
 */
public class ResourceNotFoundException extends IOException {

	private static final long serialVersionUID = -7078512903109670523L;
	
	/**
	 * GlassExceptionMapper maps this type to 404 with an empty body.
	 */
	public ResourceNotFoundException(Throwable cause){
		super(cause);
	}

	public ResourceNotFoundException(String msg){
		super (msg);
	}
}
