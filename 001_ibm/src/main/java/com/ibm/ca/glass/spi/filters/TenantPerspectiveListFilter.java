/*
 * Removes perspectives belonging to another tenant from the given list, changing that list in
 * place. It first looks up the current user's tenant ID from the user profile settings, using the
 * injected servlet request. If that lookup throws ESException, it returns false and leaves the
 * list untouched; otherwise it returns true. Entries that are not JSON objects, or that have no
 * tenantID, are kept.
 */
package com.ibm.ca.glass.spi.filters;

import com.ibm.ba.glass.spi.PerspectiveListFilter;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.glass.services.UserProfileSettings;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Determines which perspectives should be returned to the client,
 * removing those that belong to another tenant than the current user's.
 */

@RequestScoped
public class TenantPerspectiveListFilter implements PerspectiveListFilter {
	
	public static final String TENANT_ID_KEY = "tenantID";
	/**
	 * An empty tenantID marks a perspective shared by every tenant, so such entries are never
	 * removed.
	 */
	public static final String GLOBAL_TENANT_VALUE = "";
		
	private static final Logger LOGGER = LoggerFactory.getLogger(TenantPerspectiveListFilter.class);
	
	@Inject
	private UserProfileSettings ups;

	@Context
	private HttpServletRequest httpServletRequest;
	
	
	@Override
	public boolean doFilter(JsonArray perspectivesList){
		String tenantID = "";
		try {
			tenantID = ups.getCurrentUserTenantID(httpServletRequest);
		} catch (ESException error){
			LOGGER.error("Unable to get tenantID.");
			return false;
		}
		
		for (int i=0; i< perspectivesList.size(); i++)
		{
			Object perspective =  perspectivesList.get(i);
			if (perspective instanceof JsonObject){
				JsonObject perspectiveJson = (JsonObject) perspective;
				String perspectiveTenantID = perspectiveJson.getString(TENANT_ID_KEY);
				if (perspectiveTenantID != null && !perspectiveTenantID.equals(GLOBAL_TENANT_VALUE)){
					if (! perspectiveTenantID.equals(tenantID)){
						// After a removal the later elements shift down one slot, so the index
						// steps back and the element now at i is checked next.
						perspectivesList.remove(perspective);
						i--;
					}
				}
			}
		}
		return true;
	}
}
