package com.ibm.ba.glass.cache;

import com.ibm.ba.glass.exception.JSONFormatException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.resource.ResourceFile;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

/**
 * Perspectives keyed by id. Embedded ones are loaded first, because initPerspectivesCache empties
 * the cache, and extensions come after. Definitions must be injected before a filter asks for
 * "definition".
 */
public interface PerspectivesCache {

	/**
	 * Initialize the cache of embedded perspectives
	 * @throws JSONFormatException
	 */
	public void initPerspectivesCache() throws JSONFormatException;

	/**
	 * Adds the perspectives declared as extensions in the given spec to the cache
	 */
	public void cacheExtensionPerspectives (JsonObject jsonSpec, ResourceFile specResource);

	/**
	 * Returns a json array containing perspective json objects for all
	 * cached perspectives
	 */
	public JsonArray getPerspectives();

	/**
	 * Returns a json array containing all the perspectives that match the given filters
	 */
	public JsonArray getPerspectives(PerspectiveFilter filter);

	/**
	 * Generates and sets the raw perspective definition for all perspectives in the cache
	 * @throws ResourceNotFoundException 
	 */
	public void injectPerspectiveDefinitions() throws ResourceNotFoundException;
}
