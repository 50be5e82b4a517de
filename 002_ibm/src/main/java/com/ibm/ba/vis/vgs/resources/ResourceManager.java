package com.ibm.ba.vis.vgs.resources;

/**
 * Returns localized strings by resource id for a language code.
 */
public interface ResourceManager {

	/**
	 * A utility method for getting an internationalized string value from
	 * resource bundle.
	 * 
	 * @param resourceId
	 *            The string resource identifier, never <code>null</code>.
	 * @param lang
	 *            The language code.
	 * @return retrieved string resource.
	 */
	public String getString(String resourceId, String lang);

}
