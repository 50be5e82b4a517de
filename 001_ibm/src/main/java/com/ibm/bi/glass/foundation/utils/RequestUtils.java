package com.ibm.bi.glass.foundation.utils;

import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.rest.RESTClientFactory;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.enterprise.inject.Alternative;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to facilitate making a REST call to external services, such as Norbevia content store service.
 * 
 * 
 */
@Alternative
public class RequestUtils {

    /**
     * logger instance.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestUtils.class);

    /**
     * Given a HttpServletRequest and Url (e.g. /api/contentstoreservice/v1/records/8db90844-8356-4518-9dc5-12e13ba3aa83?queryspec=properties),
     * submit a HTTP request to the provided Url and return the response. Uses the provided {@link HttpServletRequest} to access the cookies in
     * the incoming request and pass them along.
     * 
     * @param httpServletRequest
     *            the {@link HttpServletRequest} that contains a cookie with the authentication info
     * @param restActionUrl
     *            The URL you would like to issue a HTTP GET request to e.g. /api/contentstoreservice/v1/records/{guid}?queryspec=properties Note:
     *            Do not add /bi/v1 will be added by the RESTClientFactory
     * @param headers
     *            optional headers (see rest utility class for more info)
     * @return a {@link JsonObject} containing the response from the REST call
     * @throws ESException
     *             any connection issue or execute failure will result in an {@link ESException}
     */
    public JsonObject getExternalJson(HttpServletRequest httpServletRequest, String restActionUrl,
            String[][] headers) throws ESException {

        // Starts at 500 and is replaced once the GET returns a status.
        int status = HttpURLConnection.HTTP_INTERNAL_ERROR;
        JsonObject resp = null;

        // Get a RESTClient if possible
        RESTClient restClient = createRESTClient(httpServletRequest);
        setupRESTClientHeaders(restClient, headers);

        try {
            // Perform the action
            status = restClient.getResource(restActionUrl);
            // The body is read even for failing statuses so it can go into the error message.
            resp = restClient.getResponseAsJsonObject();

            // Any status other than 200, including other 2xx codes such as 204, is treated as a
            // failure.
            if (status != HttpURLConnection.HTTP_OK) {
                String msg = "GET request to " + restActionUrl + " failed with status " + status
                        + " . Error doc " + resp.toString();
                LOGGER.error(msg);
                // The catch below intercepts this and builds a new ESException whose message
                // embeds this one.
                throw new ESException(msg);
            }
        } catch (Exception e) {
            String msg = "Exception when calling " + restActionUrl + " for JSON with Reason " + e.toString();
            // The original exception is not chained as a cause. Only its toString text is kept in
            // the message.
            throw new ESException(msg);
        } finally {
            // Closes the client after both success and failure.
            closeRESTClientQuietly(restClient);
        }

        return resp;
    }

    /**
     * Cycles through a list of headers and sets them to the rest client.
     * 
     * @param restClient
     * @param headers
     */
    protected void setupRESTClientHeaders(RESTClient restClient, String[][] headers) {
        // Clearing first drops any headers the factory copied from the incoming request. Accept
        // and Cache-Control are then set before the caller's headers.
        restClient.clearRequestHeaders();
        // Set the accept header to say we only accept json
        restClient.accept("application/json");
        restClient.setRequestHeader("Cache-Control", "no-cache");
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                // Each row is a {name, value} pair, e.g. {{"X-Foo", "bar"}}. A row with fewer than
                // two entries throws ArrayIndexOutOfBoundsException.
                restClient.setRequestHeader(headers[i][0], headers[i][1]);
            }
        }
    }

    /**
     * protected so that is visible for unit testing.
     * 
     * @param httpServletRequest
     * @return
     */
    protected RESTClient createRESTClient(HttpServletRequest httpServletRequest) {
        // Kept overridable so tests can supply their own client.
        return RESTClientFactory.getInstance().getClient(httpServletRequest);
    }

    private void closeRESTClientQuietly(RESTClient restClient) {
        try {
            // Guards against a null client from the factory.
            if (restClient != null) {
                restClient.close();
            }
        } catch (IOException e) {
            LOGGER.error("failed to close rest client", e);
        }
    }
}
