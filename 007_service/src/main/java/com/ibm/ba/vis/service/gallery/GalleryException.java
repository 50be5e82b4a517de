/*
 * Checked exception for failed gallery lookups, carrying a message and optionally the underlying
 * cause.
 */
package com.ibm.ba.vis.service.gallery;

public class GalleryException extends Exception {

	private static final long serialVersionUID = 1L;

	public GalleryException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
	public GalleryException(String message) {
		super(message);
	}
}
