package com.ibm.bi.glass.services;

import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.glass.foundation.utils.CARequestUtils;
import com.ibm.bi.json.JsonObject;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request scoped, so the cached tenantID and themeName live for one request only.
 */
@RequestScoped
public class UserProfileSettings
{
    public static final String USER_ACCOUNT_URL = "/users/~/account";
    public static final String USER_SETTINGS_URL = "/users/~/user_profile_settings";
    public static final String ME_ACCOUNT_URL = "/me";
    private static final String UI_THEME = "ui_theme";
    private static final String TENANT_ID_KEY = "tenantID";
    public static final String IS_SYSTEM_ADMIN_KEY = "isSystemAdmin";

    private static final Logger LOGGER = LoggerFactory.getLogger( UserProfileSettings.class );

    private String tenantID = null;
    private String themeName = null;

    @Inject
    RequestInfo requestInfo;

    /**
     * Extract the theme name from a rest service call
     * @param httpServletRequest
     * @return
     */
    public String getThemeName( HttpServletRequest httpServletRequest )
    {
        // A null theme is not cached, so a missing ui_theme is fetched again on every call.
        if ( themeName == null )
        {
            JsonObject ups = get( httpServletRequest, UI_THEME );
            return themeName = parseThemeName( ups );
        }
        else
        {
            return themeName;
        }
    }

    /**
     * returns the currently logged in user's tenant ID using the requestInfo object that has
     * been injected into this class.
     * 
     * @return tenantID of current user
     * @throws ESException
     */
    public String getCurrentUserTenantID(  ) throws ESException
    {
        return getCurrentUserTenantID( requestInfo.getRequest(  ) );
    }

    /**
     * Gets the currently logged in user's tenant ID using the HTTPServletRequest to retrieve the 
     * users/~/account json object. Checks to see if the current user's tenant id has been set and returns
     * the correct value 
     * 
     * @param httpServletRequest
     * @return
     * @throws ESException
     */
    public String getCurrentUserTenantID( HttpServletRequest httpServletRequest ) throws ESException
    {
        // Only a non-null tenant id is ever cached, since parseTenantID throws instead of
        // returning null.
        if ( tenantID != null )
        {
            return tenantID;
        }

        JsonObject userAccountData = getAccountData( httpServletRequest );
        tenantID = parseTenantID( userAccountData );

        return tenantID;
    }

    /**
     * parse tenant ID by looking for the tenantID key json string within the object returned from 
     * the REST GET call on the users/~/account path
     * 
     * @param userAccountData
     * @return
     * @throws ESException
     */
    private String parseTenantID( JsonObject userAccountData ) throws ESException
    {
        String tenantID = userAccountData.getString( TENANT_ID_KEY );

        if ( tenantID == null )
        {
            String msg = "Unable to read tenantID from user account object.";
            LOGGER.error( msg );
            throw new ESException( msg );
        }
        else
        {
            return tenantID;
        }
    }

    /**
     * Determine if the current user has system administrator privileges using the isSystemAdmin key 
     * @param httpServletRequest
     * 
     * @return true if the user is a system administrator and false if the user is not
     * @throws ESException
     */
    public boolean isSystemAdmin( HttpServletRequest httpServletRequest ) throws ESException
    {
        // Not cached: each call fetches the account data again.
        JsonObject userAccountData = getAccountData( httpServletRequest );
        return userAccountData.getBoolean( IS_SYSTEM_ADMIN_KEY );
    }

    /**
     * Get the JSON reprecentation of the user's account data to be used in other operations.
     * 
     * @param httpServletRequest
     * @return the JSON reprecentation of the users/~/account json object
     * @throws ESException
     */
    public JsonObject getAccountData( HttpServletRequest httpServletRequest ) throws ESException
    {

        try
        {
            // Creates its own CARequestUtils, unlike get, which goes through createRequestUtils
            // and so can be overridden.
            CARequestUtils requestUtils = new CARequestUtils(  );
            return requestUtils.getJson( httpServletRequest, USER_ACCOUNT_URL );

        }
        catch(ResourceNotFoundException e)
        {
            String msg = "Error getting user account data.";
            // Logged at debug level only. The caller receives the failure as ESException.
            LOGGER.debug( msg, e );
            throw new ESException( msg, e );
        }
    }

    /**
     * Retrieves the UPS 'me' root account object
     * @param httpServletRequest
     * @return json object 
     * @throws ESException
     */
    public JsonObject getUPSMeData( HttpServletRequest httpServletRequest ) throws ESException
    {
        CARequestUtils requestUtils = new CARequestUtils(  );
        JsonObject meData;

        LOGGER.debug( "UserProfileSettings getUPSMeData retrieving UPS me data" );
        try
        {
            meData = requestUtils.getJson( httpServletRequest, UserProfileSettings.ME_ACCOUNT_URL );
        }
        catch(ResourceNotFoundException e)
        {
            String msg = "Error getting UPS me account data";
            LOGGER.error( msg, e );
            throw new ESException( msg, e );
        }
        return meData;
    }

    /**
     * Get UPS root. If attributes are provided then they are used as a filter on the returned JsonObject
     * 
     * @param fields attributes to return  
     * @return filtered JsonObject
     */
    public JsonObject get( HttpServletRequest httpServletRequest, String... fields )
    {

        JsonObject ups = null;
        CARequestUtils requestUtils = createRequestUtils(  );

        try
        {
            String url = getUrl( fields );
            ups = requestUtils.getJson( httpServletRequest, url );
        }
        catch(ResourceNotFoundException e)
        {
            LOGGER.debug( "Failed to get UPS.", e );
        }

        // Never returns null. A missing resource yields an empty object, so parseThemeName returns
        // null rather than failing.
        return ups != null ? ups : new JsonObject(  );
    }

    /**
     * Can be overridden in tests
     */
    protected CARequestUtils createRequestUtils(  )
    {
        return new CARequestUtils(  );
    }

    private String getUrl( String[] fields )
    {

        StringBuilder url = new StringBuilder(  );
        url.append( UserProfileSettings.USER_SETTINGS_URL );
        // With fields "ui_theme" and "x" the url is
        // "/users/~/user_profile_settings?fields=ui_theme,x". With no fields the query is left
        // off. Field names are joined as given.
        if ( fields != null && fields.length > 0 )
        {
            url.append( "?fields=" ).append( String.join( ",", fields ) );
        }

        return url.toString(  );
    }

    private String parseThemeName( JsonObject ups )
    {
        return ups.getString( UserProfileSettings.UI_THEME );
    }

}
