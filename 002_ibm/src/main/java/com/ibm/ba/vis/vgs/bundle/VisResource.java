package com.ibm.ba.vis.vgs.bundle;

/**
 * A resource of the gallery, listed by id and shown by its name in a language.
 */
public interface VisResource {

	String getId();

	String getName(String language);
}
