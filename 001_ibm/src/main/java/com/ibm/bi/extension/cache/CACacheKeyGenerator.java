/*
 * Builds per-tenant keys for the "NorbeviaAnalytics" cache: getCacheKey asks the injected user
 * profile settings for the request's tenant ID and hands it to getCacheKeyWithTenantID, which
 * appends it to the item name.
 */
package com.ibm.bi.extension.cache;

import com.ibm.ba.glass.annotations.Cache;
import com.ibm.ba.glass.cache.CacheKeyGenerator;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.glass.services.UserProfileSettings;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Cache("NorbeviaAnalytics")
public class CACacheKeyGenerator implements CacheKeyGenerator {

	private static final Logger LOGGER = LoggerFactory.getLogger(CACacheKeyGenerator.class);

	@Inject
	private UserProfileSettings ups;

	@Override
	public String getCacheKey(String cacheItemName, HttpServletRequest httpServletRequest) throws ESException {
		// Any failure in the lookup leaves this empty, so the key falls back to the global form.
		String tenantID = "";
		try {
			tenantID = ups.getCurrentUserTenantID(httpServletRequest);
		} catch(Exception e) {
			LOGGER.warn("Unable to establish current user tenantID. The user may not be logged in yet", e);
		}
		return getCacheKeyWithTenantID(cacheItemName, tenantID);
	}

	public String getCacheKeyWithTenantID(String cacheItemName, String tenantID) {

		// Example: item "perspectives" with tenant "t1" gives "perspectives-t1", and with "" gives
		// "perspectives-global"; tenantID must not be null.
		if (tenantID.isEmpty()) {
			LOGGER.debug("getCacheKeyWithTenantID::tenantID is empty. Defaulting to: global");
			return cacheItemName+"-"+"global";
		}
		return cacheItemName+"-"+tenantID;
	}
}
