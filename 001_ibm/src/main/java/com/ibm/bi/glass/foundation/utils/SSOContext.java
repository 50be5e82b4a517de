package com.ibm.bi.glass.foundation.utils;

import com.ibm.bi.config.ConfigurationPropertyFactory;
import com.ibm.bi.json.JsonObject;
import com.netflix.config.DynamicStringProperty;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for collecting SSO context information
 * The SSO login and logout URLS are provided in one of two ways, in order of precedence:
 *  1) configuration property
 *  2) via JNDI entity, unless it still holds the unreplaced ${token} default (ex. ${sso.login})
 *
 */
public class SSOContext {

    /** Logger object for error or debug messages */
    private static final Logger LOGGER = LoggerFactory.getLogger(SSOContext.class);
    /**
     * Location of the SSO login resource from JNDI
     */
    static final String JNDI_SSO_LOGIN = "glass/sso/login";

    /**
     * Location of the SSO logout resource from JNDI
     */
    static final String JNDI_SSO_LOGOUT = "glass/sso/logout";
    
    /**
     * Default value of the SSO login resources Frm JNDI before token processing
     */
    static final String 	DEFAULT_SSO_LOGIN			= "${sso.login}";

    /**
     * Default value of the SSO logout resource JNDI before token processing 
     */
    static final String 	DEFAULT_SSO_LOGOUT		= "${sso.logout}";

    /**
     * Configuration property for the SSO login URL
     */
    static final String CONTEXT_SSO_LOGIN = "Glass.sso_login";

    /**
     * Configuration property for the SSO logout URL
     */
    static final String CONTEXT_SSO_LOGOUT = "Glass.sso_logout";

    /**
     * Description variable of the SSO login URL
     */
    static final String SSO_LOGIN = "login";

    /**
     * Description variable of the SSO logout URL
     */
    static final String SSO_LOGOUT = "logout";

    /**
     * Configuration property for Login URL
     */
    private static DynamicStringProperty configLoginUrl = null;

    /**
     * Configuration property for Logout URL
     */
    private static DynamicStringProperty configLogoutUrl = null;

    /**
     * Context parameter for URL login query parameters  
     */
    static final String CFG_URL_LOGIN_PARAMETERS  = "Glass.urlLoginParameters";

    /**
     * Context parameter for URL login query parameters  
     */
    static final String URL_LOGIN_PARAMETERS  = "urlLoginParameters";

    /**
     * Configuration property for URL login query parameters
     */
    private static DynamicStringProperty configLoginParameters = ConfigurationPropertyFactory.getInstance().getStringProperty(CFG_URL_LOGIN_PARAMETERS,"");

    /** Creating Initial context for JNDI lookups */
    private static InitialContext context = null;


    /**
     * Initializes the SSO context configuration
     */
    private static void initialize() {
        // Both defaults are "", so a missing property leads getSSOContext to fall back to JNDI.
        configLoginUrl = ConfigurationPropertyFactory.getInstance().getStringProperty(CONTEXT_SSO_LOGIN,"");
        configLogoutUrl = ConfigurationPropertyFactory.getInstance().getStringProperty(CONTEXT_SSO_LOGOUT,"");
    }

    /**
     * Reset runtime settings for SSO context testing.
     * 
     * @param login configuration property for the login URL
     * @param logout configuration property for the logout URL
     * @param loginParameters configuration property for the URL login parameters
     * @param theContext context used for JNDI lookups
     */
    static JsonObject getSSOContext(DynamicStringProperty login, DynamicStringProperty logout, DynamicStringProperty loginParameters, InitialContext theContext) {
        // These are static fields, so the replacements apply to every later caller, not just this
        // call.
        configLoginUrl = login;
        configLogoutUrl = logout;
        configLoginParameters = loginParameters;
        context = theContext;     
        return getSSOContext();
    }

    /**
     * Returns the SSO context, if available
     * 
     * @return JsonObject containing login and logout entries if they exist, and the URL login parameters
     */
    public static JsonObject getSSOContext() {

        // Populate the login/logout configuration
    	if((configLoginUrl == null) || (configLogoutUrl == null)) {
    		// Both properties are re-created if either one is null.
    		initialize();
    	}

        JsonObject ssoContext = new JsonObject();

        // get() is called on each request, so a changed property value shows up in the next
        // result.
        String ssoLogin = configLoginUrl.get();
        // A configured value takes precedence. JNDI is consulted only when the property is null or
        // empty.
        if(!StringUtils.isEmpty(ssoLogin)) {
            ssoContext.put(SSO_LOGIN, ssoLogin);
        }
        else {
            ssoLogin = getContextString(JNDI_SSO_LOGIN);
            // A JNDI value equal to the unreplaced token in any letter case, e.g. "${SSO.LOGIN}",
            // counts as unset and is left out.
            if (!StringUtils.isEmpty(ssoLogin) && !DEFAULT_SSO_LOGIN.equalsIgnoreCase(ssoLogin)) {
                ssoContext.put(SSO_LOGIN, ssoLogin);
            }
        }

        String ssoLogout = configLogoutUrl.get();
        if(!StringUtils.isEmpty(ssoLogout)) {
            ssoContext.put(SSO_LOGOUT, ssoLogout);
        }
        else {
            ssoLogout = getContextString(JNDI_SSO_LOGOUT);
            if (!StringUtils.isEmpty(ssoLogout) && !DEFAULT_SSO_LOGOUT.equalsIgnoreCase(ssoLogout)) {
                ssoContext.put(SSO_LOGOUT, ssoLogout);
            }
        }

        // add any additional URL login parameters  
        ssoContext.put(URL_LOGIN_PARAMETERS,configLoginParameters.get());

        // Example result: {"login": value, "urlLoginParameters": ""} when only a login URL is set.
        return ssoContext;
    }
    
    /**
     * Returns the string associated with the specified key
     * 
     * @param key the lookup key for the value
     * @return the associated value or null if the key does not exist or a JNDI access error occurs
     */
    private static String getContextString(String key) {
        String result = null;
        try {
            if (context == null) {
                // The context is created on the first lookup and reused for all later ones.
                context = new InitialContext();
            }
            Object obj = context.lookup(key);
            // Whatever object is bound is turned into a string through toString.
            result = obj.toString();
        } catch (NamingException e) {
            // A missing key is logged only at debug level and yields null, which the callers treat
            // as absent.
            LOGGER.debug("Key ({}) not found: {}",key,e.getLocalizedMessage());
        }
        return result;
    }
}
