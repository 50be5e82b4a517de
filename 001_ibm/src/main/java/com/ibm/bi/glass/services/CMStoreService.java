package com.ibm.bi.glass.services;

import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.glass.foundation.utils.CARequestUtils;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import javax.enterprise.context.RequestScoped;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class connects to the CMStore API to retrieve a user's account object detail and then
 * finds parameter values within the detail which are used to retrieve information from
 * 3rd party service APIs such as PSN.
 *
 */
@RequestScoped
public class CMStoreService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(CMStoreService.class);
    private static final String CM_STORE_URL = "/objects/";
    private static final String CM_STORE_PARAMETERS_FIELDS = "?fields=parameters";

    /**
     * Retrieves the CMStore account object of the given user and searches for the named
     * parameter field within that account object.
     * 
     * @return String value of the parameter field, or null if it is not found
     */
    public String getCMStoreParametersField( HttpServletRequest httpServletRequest, String cmUserId, String field )
    {
        String value = null;

        JsonArray cmStoreDataArray;
        try
        {
            LOGGER.debug( "CMStoreService: getCMStoreParametersField retrieving CMStore Account Data" );
            cmStoreDataArray = getCMStoreAccountData( httpServletRequest, cmUserId );
        }
        catch(ESException e)
        {
            LOGGER.error( "CMStoreService: CMStore account object not found for given CMStoreUserID", e );
            // A missing account object is logged and treated as an empty array, so this method
            // returns null instead of passing ESException on to the caller.
            cmStoreDataArray = new JsonArray();
        }

        LOGGER.debug( "CMStoreService: filtering CMStore /Me object for psnextUSerId " + cmStoreDataArray );
        value = filterValueFromCMStoreObject( cmStoreDataArray, field );

        LOGGER.debug( "CMStoreService: filtered cmstore field value " + value );
        return value;
    }

    /**
     * Helper function to get the CMStore account object using the CAJS utils and
     * the helper function to get the correct cmstore URL
     * 
     * @param cmUserId
     * @return JsonArray representation of CMStore account data
     * @throws ESException
     */
    private JsonArray getCMStoreAccountData( HttpServletRequest httpServletRequest, String cmUserId ) throws ESException
    {
        CARequestUtils requestUtils = new CARequestUtils(  );
        JsonObject cmStoreResponse;

        try
        {
            LOGGER.debug( "CMSToreService: getCMStoreAccountData retrieving json at " + getCMStoreURL( cmUserId ) );
            cmStoreResponse = requestUtils.getJson( httpServletRequest, getCMStoreURL( cmUserId ) );
        }
        catch(ResourceNotFoundException e)
        {
            String msg = "CMStoreService: CM Store objects not found during retrieval of account object";
            LOGGER.error( msg, e );
            throw new ESException( msg, e );
        }

        // Only the "data" array of the response is passed on. Its first element is the account
        // object that filterValueFromCMStoreObject reads.
        return cmStoreResponse.getArray( "data" );
    }

    /**
     * Helper function to search through CMStore account object to retrieve the value of the named parameter field
     * 
     * @param cmStoreDataArray
     * @return
     */
    protected String filterValueFromCMStoreObject( JsonArray cmStoreDataArray, String field )
    {
        String value = null;
        LOGGER.debug( "CMStoreService: parsing cmstore object " + cmStoreDataArray );
        // The lookup path is data[0].parameters[name == field].value[0].use. If any level along it
        // is null or empty, the result is null rather than an error.
        if ( cmStoreDataArray != null && cmStoreDataArray.size(  ) > 0 )
        {
            JsonObject cmStoreDataObject = cmStoreDataArray.getObject( 0 );
            if ( cmStoreDataObject != null )
            {

                JsonArray cmStoreParameters = ( JsonArray ) cmStoreDataObject.get( "parameters" );
                if ( cmStoreParameters != null )
                {
                    JsonObject parameterFieldObject = filterNamedJsonObjectFromJsonArray( cmStoreParameters, field );
                    if ( parameterFieldObject != null )
                    {
                        JsonArray fieldValuesArray = parameterFieldObject.getArray( "value" );
                        if ( fieldValuesArray != null && fieldValuesArray.size(  ) > 0 )
                        {
                            JsonObject fieldValueObject = fieldValuesArray.getObject( 0 );
                            if ( fieldValueObject != null )
                            {
                                value = fieldValueObject.getString( "use" );
                            }
                        }
                    }
                }

            }
        }
        return value;
    }

    /**
     * Helper function to filter object from json array
     * 
     * @param arr
     * @param field
     * @return
     */
    protected JsonObject filterNamedJsonObjectFromJsonArray( JsonArray arr, String field )
    {
        // Returns the first element whose "name" equals field, so later entries with a duplicate
        // name are ignored. Returns null when nothing matches.
        for ( Object obj : arr.items( JsonObject.class ) )
        {
            if ( obj instanceof JsonObject )
            {
                if ( ( ( JsonObject ) obj ).getString( "name" ).equals( field ) )
                {
                    return ( JsonObject ) obj;
                }
            }
        }
        return null;
    }

    /**
     * Helper function to determine the correct CM Store URL
     * 
     * @param cmUserId
     * @return
     */
    public String getCMStoreURL( String cmUserId )
    {
        // For cmUserId "abc" this builds "/objects/abc?fields=parameters". The id is appended as
        // given, and a null id becomes the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append( CM_STORE_URL );
        sb.append( cmUserId );
        sb.append( CM_STORE_PARAMETERS_FIELDS );
        return sb.toString(  );
    }

}
