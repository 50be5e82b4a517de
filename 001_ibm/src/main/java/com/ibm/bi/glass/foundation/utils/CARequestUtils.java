package com.ibm.bi.glass.foundation.utils;

import com.ibm.ba.glass.exception.NotAuthorizedException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.rest.RESTClient;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to make HTTP REST calls to the Norbevia analytics server.
 */
public class CARequestUtils extends RequestUtils {

    /** Logger object for trace and error logging */
    private static final Logger LOGGER = LoggerFactory.getLogger(CARequestUtils.class);

    /**
     * Method to make top level REST calls to Norbevia.
     * Note this method clears the request headers before connecting to CA.
     * Only use if the call to be made does not require authentication or you are going to authenticate yourself.
     * 
     * @param httpServletRequest
     * @param url The url to call, relative to /bi/v1
     * @return The json object returned by the server
     * @throws ResourceNotFoundException If CA returned an error
     */
    public JsonObject getJsonByCleanClient(HttpServletRequest httpServletRequest, String url)
    throws ResourceNotFoundException {
        try {
            RESTClient client = createRESTClient(httpServletRequest);
            // Clearing the headers copied from the incoming request means the call carries none of
            // the caller's credentials. getJson closes this client afterwards.
            client.clearRequestHeaders();
            return getJson(client, url);
        } catch (ResourceNotFoundException rnfe) {
            // The new exception's cause is the caught ResourceNotFoundException, so a
            // NotAuthorizedException from getJson ends up two causes deep.
            throw new ResourceNotFoundException(rnfe);
        }
    }

    /**
     * Same as getJsonByCleanClient, but keeps the headers the factory copied from the request. The
     * url is relative to /bi/v1.
     */
    public JsonObject getJson(HttpServletRequest httpServletRequest, String url) throws ResourceNotFoundException {
        try {
            RESTClient client = createRESTClient(httpServletRequest);
            return getJson(client, url);
        } catch (ResourceNotFoundException rnfe) {
            throw new ResourceNotFoundException(rnfe);
        }
    }
    /**
     * Method to get a json document from a CA server.
     * If the server responds with status 441 the thrown exception wraps a NotAuthorizedException.
     * The client is closed afterwards.
     * 
     * @param client The REST client to use
     * @param url The url to call
     * @return The json object returned by the server
     * @throws ResourceNotFoundException
     */
    public JsonObject getJson(RESTClient client, String url) throws ResourceNotFoundException {
        // This must run before the request is sent. It only acts on urls that begin with /path.
        stripAnyRequestHeaders(client, url);
        // The url needs a leading slash: "/users/~" becomes "/bi/v1/users/~", but "users" would
        // become "/bi/v1users".
        String fullUrl = new StringBuilder("/bi/v1").append(url).toString();
        LOGGER.debug("CARequestUtils getJson: retrieiving json at " + fullUrl);
        try {
            return client.getResource(fullUrl, "application/json");
        } catch (IOException ioe) {
            throw new ResourceNotFoundException(ioe);
        } catch (Exception e) {
            // The response code is read only after a failure. Status 441 becomes a
            // NotAuthorizedException cause so callers can tell it from other failures.
            if (client.getResponseCode() == NotAuthorizedException.HTTP_STATUS_CODE) {
                throw new ResourceNotFoundException(new NotAuthorizedException(e));
            }
            throw new ResourceNotFoundException(e);
        } finally {
            // The close runs on every path, so a client passed in cannot be reused after this
            // call. Close failures are only logged.
            try {
                client.close();
            } catch (Exception e) {
                LOGGER.debug("Failed to close connection.", e);
            }
        }
    }

    /**
     * If the url begins with /path then we have to remove the X-BI-path header.
     * 
     * @param client
     * @param url
     */
    private static void stripAnyRequestHeaders(RESTClient client, String url) {
        //When this happens the rest client will pass along the X-BI-Path from the current request and this is bad
        if (url.startsWith("/path")) {
            // For /path urls the header is set to null so the X-BI-Path of the current request is
            // not passed along.
            client.setRequestHeader("X-BI-Path", null);
        }
    }

}
