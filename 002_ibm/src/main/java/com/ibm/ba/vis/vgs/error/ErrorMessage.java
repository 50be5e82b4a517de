/*
 * Pairs an ErrorCode with named parameters and renders it as a localized string. The code's
 * message ID is the key looked up in the "vgs" resource bundle. In the text found there, each
 * {name} placeholder is replaced by the parameter value added under that name. If no bundle or key
 * is found, the message ID itself is returned unformatted.
 */
package com.ibm.ba.vis.vgs.error;

import com.ibm.norbevia.rs.core.Status;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Used for aggregating multiple error messages for the purpose of being returned to the client.
 * <p />
 * An instance of {@link ErrorMessage} receives error code and optional parameters for the error message.
 *
 */

public class ErrorMessage {

    private static final String SERVER_RESOURCES = "vgs";//$NON-NLS-1$
    /**
     * Matches a name made of word characters inside braces and captures the name, e.g.
     * "{bundleId}"; braces around any other characters stay literal.
     */
    private static final Pattern PARAM_PATTERN = Pattern.compile("(?:[{](\\w+)[}])"); //$NON-NLS-1$

    private final ErrorCode errorCode;
    private final Map<String, String> parameters;

    public ErrorMessage(ErrorCode errorCode) {
        this.errorCode = errorCode;
        parameters = new HashMap<String, String>(4, 1);
    }

    public String getMessageId() {
        return errorCode.getMessageId();
    }

    public Status getStatus() {
        return errorCode.getStatus();
    }

    public void addParameter(String name, String value) {
        // Null or empty names are ignored; adding the same name again replaces its value.
        if (StringUtils.isNotEmpty(name)) {
            parameters.put(name, value);
        }
    }

    public String getLocalizedMessage(Locale locale) {
        String value = getResourceValue(getMessageId(), locale);
        if (value == null) {
            value = getMessageId();
        } else {
            value = addParameters(value);
        }
        return value;
    }

    private String getResourceValue(String resourceId, Locale locale) {
        String value = null;
        ResourceBundle serverResources = getServerResources(locale);
        // If no bundle can be found for the requested locale, the root-locale bundle is tried once
        // more.
        if (serverResources == null) {
            serverResources = getServerResources(Locale.ROOT);
        }
        if (serverResources != null) {
            try {
                value = serverResources.getString(resourceId);
            } catch (MissingResourceException mre) {
                //  We don't fail if key is not found. In that case the null value will stay.
            }
        }
        return value;
    }

    private ResourceBundle getServerResources(Locale locale) {
        try {
            return PropertyResourceBundle.getBundle(SERVER_RESOURCES, locale);
        } catch (MissingResourceException e) {
            // If bundle is not found we return null
            return null;
        }
    }

    /**
     * Copies the text between matches and substitutes each placeholder. With bundleId set to
     * "abc", "Bundle {bundleId} not found" becomes "Bundle abc not found".
     */
    private String addParameters(String msg) {
        Matcher parameterMatcher = PARAM_PATTERN.matcher(msg);
        StringBuilder sb = new StringBuilder();
        int ptr = 0;
        while (parameterMatcher.find()) {
            String paramName = parameterMatcher.group(1);
            // Start index of the whole match: its end minus the match length.
            int start = parameterMatcher.end() - parameterMatcher.group().length();
            sb.append(msg.substring(ptr, start));
            sb.append(parameters.get(paramName));
            ptr = parameterMatcher.end();
        }
        // No placeholder matched, so the text is returned as is.
        if (ptr == 0) {
            return msg;
        }
        // Appends the text after the last placeholder, if there is any.
        if (ptr < msg.length()) {
            sb.append(msg.substring(ptr));
        }
        return sb.toString();
    }

}
