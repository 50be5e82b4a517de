package com.ibm.bi.glass.foundation.utils;

import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.rest.RESTClientFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Norbevia Capabilities
 * Get CA capabilities via REST API.
 * 
 */
public class NorbeviaCapabilities {

    /**
     * Logger object for error or debug messages.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(NorbeviaCapabilities.class);

    /**
     * REST API for fetching user capabilities from Norbevia.
     */
    private static final String CAPABILITIES_URL = "/bi/v1/users/~/capabilities";

    /**
     * The name of the capabilities parameter in the JSON object responses.
     */
    private static final String CAPABILITIES_KEY = "userCapabilities";

    /**
     * Get CA Capabilities
     * Get user capabilites from CA.
     * 
     * @return A List of capability names, or null.
     */
    public static List<String> getCapabilities(HttpServletRequest request)
    {
        // Get the REST client to use for the request
        RESTClientFactory factory = RESTClientFactory.getInstance();
        // The client is built from the incoming request, so the call is made in the context of
        // that request.
        RESTClient restClient = factory.getClient(request);

        try
        {
            // Unlike the CARequestUtils urls, this one already contains the /bi/v1 prefix.
            JsonObject json = restClient.getResource(CAPABILITIES_URL, "application/json");
            JsonArray jsonArray;

            // Fetch "userCapabilities" json array
            jsonArray = json.getArray(CAPABILITIES_KEY);

            // A response without userCapabilities falls through to return null, not an empty list.
            if (jsonArray != null)  // Check for NULL return
            {
                // Pre-size the list to the array size.
                List<String> resultArray = new ArrayList<String>(jsonArray.size());

                // For each array entry add the entry payload to the result array.
                for (int i = 0; i < jsonArray.size(); i++)
                {
                    // Entries are cast to String. A non-string entry throws ClassCastException,
                    // which is caught as a RuntimeException, and the whole call returns null.
                    resultArray.add((String)jsonArray.get(i));
                }
                return resultArray;
            }
        }
        catch(RuntimeException | IOException e)
        {
            // Log the failure and fall through to return null.
            LOGGER.debug("Exception:", e);
        }
        finally
        {
            try
            {
                // This close also runs after the early return of the result list.
                restClient.close();
            }
            catch (IOException e)
            {
                LOGGER.warn("Exception:", e);
            }
        }
        // Null covers both failures and a missing key. An array that is present but empty gives an
        // empty list instead.
        return null;
    }
}
