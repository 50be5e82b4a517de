package com.ibm.ba.vis.vgs.gallery;

import com.ibm.norbevia.rs.core.RequestContext;

/**
 * Instances are created through reflection, so implementations need a public no-argument
 * constructor.
 */
public interface RequestContextHelper {

	/**
	 * Get a Passport object from the requet context
	 * @return a Passport object containing the required logon items
	 */
	Passport getPassport(RequestContext context);

	/**
	 * Validate XSRF token (if needed)
	 * @param requestContext the current request context to be used for access the headers needed
	 */
	public void validateXsrfToken(RequestContext requestContext);
}
