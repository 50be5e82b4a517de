package com.ibm.bi.glass.services;

import com.ibm.bi.json.JsonObject;
import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.rest.RESTClientFactory;

import java.io.IOException;

import javax.enterprise.context.ApplicationScoped;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides functions to get the version, default name and modification time of an object from the Object API
 */
@ApplicationScoped
public class ObjectService
{

    private static final Logger LOGGER = LoggerFactory.getLogger( ObjectService.class );

    private static final String OBJECT_URL = "/bi/v1/objects/{id}?fields=version,defaultName,modificationTime";
    
    /**
     * The service is application scoped, so this one factory instance serves every request.
     */
    private RESTClientFactory restClientFactory = RESTClientFactory.getInstance();
    
    public JsonObject getObject(HttpServletRequest request,  String id)
    {
    	// For id "42" the path is "/bi/v1/objects/42?fields=version,defaultName,modificationTime".
    	// The id is inserted as given, and a null id makes replace throw NullPointerException.
    	String url = OBJECT_URL.replace("{id}", id);
        return getResource(request,  url);
    }

    /**
     * Helper function to get a rest resource
     * @param url - rest url
     * @return - json of returned rest response
     */
    private JsonObject getResource(HttpServletRequest request, String url)
    {
        JsonObject resource = null;

        RESTClient restClient = restClientFactory.getClient(request);

        try
        {
            resource = restClient.getResource( url, "application/json" );  
            restClient.close();
        }
        catch(RuntimeException | IOException e)
        {
        	// RuntimeException and IOException are logged and turned into a null result. The
        	// finally block closes the client on every path.
        	LOGGER.error( "Exception. Failed to retrieve resource: " + url, e );
        }
        finally
        {
            closeRestClientQuietly( restClient );
        }

        return resource;
    }

    private void closeRestClientQuietly( RESTClient restClient )
    {
        try
        {
            if ( restClient != null )
            {
                restClient.close(  );
            }
        }
        catch(IOException e)
        {
            LOGGER.error( "failed to close rest client", e );
        }
    }
}
