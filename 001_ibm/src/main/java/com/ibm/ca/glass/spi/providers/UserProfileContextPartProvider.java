/*
 * Loads the user's profile settings JSON for the request, hashes its serialized text for the etag
 * and extracts the ids under ui_excludedFeatures as the excluded-feature list. All of this happens
 * once in create, so the returned part gives back fixed values. Requests for the login perspective
 * get no part at all. A new settings object is created on every call through a factory method that
 * can be overridden.
 */
package com.ibm.ca.glass.spi.providers;

import com.ibm.ba.glass.api.BaseContextPart;
import com.ibm.ba.glass.api.ContextPart;
import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.spi.PerspectiveContextPartProvider;
import com.ibm.bi.glass.services.UserProfileSettings;
import com.ibm.bi.json.JsonObject;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * This class returns user profile settings 
 * {@link UserProfileSettings#get(HttpServletRequest)} that will be included in the context object.
 * It also returns the features that the user profile excludes.
 * 
 * @see UserProfileSettings
 */

public class UserProfileContextPartProvider implements PerspectiveContextPartProvider {

    public UserProfileContextPartProvider() {        
    }

    @Override
    public ContextPart create(final RequestInfo requestInfo){
    	
    	if("login".equals(requestInfo.getPerspectiveId())) {
    		// Don't need to waste time retrieving profile settings for Authentication
    		return null;
    	}
    	
    	final HttpServletRequest request = requestInfo.getRequest();
    	
		final UserProfileSettings userProfileSettings = createUserProfileSettings();
		
		// Precondition: get must return a non-null object, since both the etag hash and the
		// exclusion lookup use it without a check.
		final JsonObject userProfileSettingsJson = userProfileSettings.get(request);
		final int etagHash = userProfileSettingsJson.toString().hashCode();
		
		final List<String> exclusionList = getExcludedFeaturesFromUserProfileSettings(userProfileSettingsJson);
		
        return new BaseContextPart() {
            @Override
            public String getName() {
                return "user_profile_settings";
            }

            @Override
            public JsonObject getValue() {
                return userProfileSettingsJson;
            }

            @Override
            public String getEtagHash() {
                return String.valueOf(etagHash);
            }
            
            @Override
            public List<String> getExcludedFeatures() {
                return exclusionList;
            }

        };
    }

	/**
	 * Returns null, not an empty list, when ui_excludedFeatures or its ids array is absent.
	 * Otherwise each id becomes its string form and null entries stay null, e.g. ids ["a", 5,
	 * null] gives ["a", "5", null].
	 */
	protected List<String> getExcludedFeaturesFromUserProfileSettings(final JsonObject userProfileSettingsJson) {
		List<String> strings = null;

		final JsonObject excludedFeatures = userProfileSettingsJson.getObject("ui_excludedFeatures");

		if (excludedFeatures != null) {
			final List<Object> list = excludedFeatures.getArray("ids");

			if (list != null) {
				strings = list.stream().map(object -> {
					return Objects.toString(object, null);
				}).collect(Collectors.toList());
			}
		}
		return strings;
	}
	
	/**
	 * Protected, so a subclass can supply a different settings instance.
	 */
	protected UserProfileSettings createUserProfileSettings() {
		return new UserProfileSettings();
	}

}
