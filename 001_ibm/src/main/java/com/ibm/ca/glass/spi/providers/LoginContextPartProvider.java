/*
 * Provides a context part named LoginContextPartProvider that carries only the login perspective;
 * its value and etag are null. The perspective is not computed in create but each time
 * getLoginPerspective is called, using the request info captured when the part was built.
 */
package com.ibm.ca.glass.spi.providers;

import com.ibm.ba.glass.api.BaseContextPart;
import com.ibm.ba.glass.api.ContextPart;
import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.spi.PerspectiveContextPartProvider;
import com.ibm.bi.glass.services.PublicProfileSettings;
import com.ibm.bi.json.JsonObject;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

/**
 * This class provides the login perspective, which may be customized in the
 * public profile settings, in the context for the UI.
 */
public class LoginContextPartProvider implements PerspectiveContextPartProvider {

	@Inject
	private PublicProfileSettings publicProfileSettings;

	@Override
	public ContextPart create(RequestInfo requestInfo) {
		return new BaseContextPart() {
			@Override
			public String getName() {
				return "LoginContextPartProvider";
			}

			@Override
			public String getLoginPerspective() {
				// Non-login perspectives get null and factory mode gives login. Otherwise a
				// non-empty custom perspective from the public profile settings is used, and a
				// null or empty one falls back to login.
				if("login".equals(requestInfo.getPerspectiveId())) {
					if(requestInfo.isFactoryMode()) {
						return "login";
					} else {
						final HttpServletRequest request = requestInfo.getRequest();
						final String customLoginPerspective = publicProfileSettings.getLoginPerspective(request);
						if(customLoginPerspective != null && !customLoginPerspective.isEmpty()) {
							return customLoginPerspective;
						} else {
							return "login";
						}
						
					}
				} else {
					return null;
				}
			}
			
			@Override
			public JsonObject getValue(){
				return null;
			}
			
			@Override
			public String getEtagHash(){
				return null;
			}
		};
	}
}
