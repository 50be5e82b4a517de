package com.ibm.bi.glass.services;

import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.bi.glass.foundation.utils.CARequestUtils;
import com.ibm.bi.json.JsonObject;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

/**
 * Get information from public profile settings
 */
@RequestScoped
public class PublicProfileSettings
{
    /** The public Profile Settings rest uri */
    public static final String PUBLIC_PROFILE_SETTINGS_PATH = "/public_profile_settings";
    private static final String THEME_NAME_KEY = "ui_theme";
    private static final String LOGIN_PAGE_KEY = "ui_loginPage";
    @Inject
    private CARequestUtils caRequestUtils;

    /**
     * Retrieve the theme name value from the public profile settings
     * @param httpServletRequest The http servlet request
     * @return theme name
     */
    public String getThemeName( HttpServletRequest httpServletRequest )
    {
        JsonObject publicProfileSettings = getPublicProfileSettings( httpServletRequest );
        // Returns null both when the settings resource is missing and when the key is absent from
        // it.
        return publicProfileSettings != null ? publicProfileSettings.getString( THEME_NAME_KEY ) : null;
    }

    /**
     * Get the login page from the public profile settings
     * @param httpServletRequest The http servlet request
     * @return The login page
     */
    public String getLoginPerspective( HttpServletRequest httpServletRequest )
    {
        JsonObject publicProfileSettings = getPublicProfileSettings( httpServletRequest );
        // Each getter makes its own request. Nothing is cached in this class.
        return publicProfileSettings != null ? publicProfileSettings.getString( LOGIN_PAGE_KEY ) : null;
    }

    /**
     * Get public profile settings JSON
     * @param httpServletRequest JAXRS http servlet request
     * @return If the resource is not found, returns null
     */
    private JsonObject getPublicProfileSettings( HttpServletRequest httpServletRequest )
    {
        try
        {
            return caRequestUtils.getJsonByCleanClient( httpServletRequest, PUBLIC_PROFILE_SETTINGS_PATH );
        }
        catch(ResourceNotFoundException error)
        {
            return null;
        }
    }
}
