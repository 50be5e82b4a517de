/*
 * Looks up the current user's PSN entitlements by chaining three sources. getEntitlements reads
 * the tenant ID and CM store ID from the UPS /me data. It passes the CM store ID to CMStoreService
 * to get the psNextUserId parameter, then calls the PSN endpoint through get. The PSN host, path
 * and credentials are parsed out of the AAA.global XML configuration blob, which get loads into
 * the request-scoped aaaConfigBlob field before anything reads it. Each failed step is logged and
 * ends the lookup with null rather than an exception.
 */
package com.ibm.bi.glass.services;

import com.ibm.bi.config.ConfigurationPropertyFactory;
import com.ibm.bi.glass.foundation.utils.CARequestUtils;
import com.ibm.bi.json.JsonObject;

import java.io.ByteArrayInputStream;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides functions to retrieve the psnextuserId, the tenantId and the PSN configuration information.
 * 
 */
@RequestScoped
public class DigitalContextService
{

    private static final Logger LOGGER = LoggerFactory.getLogger( DigitalContextService.class );

    /**
     * Name of the CM store parameter whose first value's "use" field holds the PSN user ID.
     */
    private static final String PSN_USER_ID_KEY = "psNextUserId";
    public static final String TENANT_ID_KEY = "tenantID";
    public static final String CM_STORE_ID_KEY = "id";

    /**
     * Configuration property holding the XML blob that the PSN host, path and credentials are
     * parsed from.
     */
    public static final String AAA_CONFIG_BLOB_NAME = "AAA.global";
    public static final String AAA_CONFIG_INSTANCES_QNAME = "authProvider";
    public static final String AAA_CONFIG_INSTANCE_OIDC_QNAME = "bid";
    public static final String AAA_CONFIG_ADV_PROP_QNAME = "advancedProperties";

    /**
     * Values of the "name" attribute on parameter elements in the AAA blob; the text of the value
     * element after each one gives the setting.
     */
    public static final String PSN_CONFIG_HOSTNAME = "bssHostnamePort";
    public static final String PSN_CONFIG_PATH = "bssPath";
    public static final String PSN_CONFIG_CREDS = "psc";

    private UserProfileSettings ups;
    private CMStoreService cms;
    private CARequestUtils requestUtils;
    /**
     * Holds the blob text for this request; fetchAAAConfigurationBlob sets it and the three PSN
     * getters read it, so it must be fetched first.
     */
    private String aaaConfigBlob;

    @Inject
    public void setUserProfileSettings( UserProfileSettings ups )
    {
        this.ups = ups;
    }

    @Inject
    public void setCMStoreService( CMStoreService cms )
    {
        this.cms = cms;
    }

    @Inject
    public void setRequestUtils( CARequestUtils requestUtils )
    {
        this.requestUtils = requestUtils;
    }

    //Constructors
    public DigitalContextService(  )
    {
    }

    /**
     * Retrieves the PSN entitlements of the current user
     * 
     * @param httpServletRequest
     * @return the PSN tenant info, or null if it cannot be retrieved
     */
    public JsonObject getEntitlements( HttpServletRequest httpServletRequest )
    {
        JsonObject upsMeData = null;
        // getTenantIdAndCMStoreId always returns a new object, even when the UPS call fails, so
        // the reads below need no null guard; the missing IDs are caught by the check that
        // follows.
        upsMeData = getTenantIdAndCMStoreId( httpServletRequest );

        String tenantId = upsMeData.getString( TENANT_ID_KEY );
        String cmUserId = upsMeData.getString( CM_STORE_ID_KEY );

        if ( tenantId == null || cmUserId == null )
        {
            LOGGER.debug( "DigitalContextService getEntitlements failed to find a tenantId or CMUserID" );
            return null;
        }

        String psNextUserId = null;
        // Null here covers both a failed account lookup and a missing parameter, since
        // CMStoreService turns the lookup failure into an empty array.
        psNextUserId = cms.getCMStoreParametersField( httpServletRequest, cmUserId, PSN_USER_ID_KEY );

        if ( psNextUserId == null )
        {
            LOGGER.debug( "DigitalContextService getEntitlements failed to find a psNextUserId" );
            return null;
        }

        JsonObject tenantInfo = null;
        // Null when the credentials are empty or the PSN request throws.
        tenantInfo = get( httpServletRequest, tenantId, psNextUserId );
        if ( tenantInfo == null )
        {
            LOGGER.debug( "DigitalContextService getEntitlements failed to find the tenantInfo" );
            return null;
        }

        return tenantInfo;

    }

    /**
     * Retrieves the JsonObject payload from PSN API
     * 
     * @param tenantId
     * @param psNextUserId
     * @return
     */
    private JsonObject get( HttpServletRequest httpServletRequest, String tenantId, String psNextUserId )
    {
        JsonObject tenantJson = null;
        String psCreds;

        // Must come before getPSNCreds and getPSNUrl, because both parse the aaaConfigBlob field;
        // the blob is reloaded from configuration on every call.
        fetchAAAConfigurationBlob(  );

        psCreds = getPSNCreds(  );

        LOGGER.debug( "DigitalContextService retrieved psn creds" );
        // parseXMLConfig gives an empty string, not null, for a missing property, so the emptiness
        // test is what stops a request with no credentials.
        if ( psCreds != null && !psCreds.isEmpty(  ) )
        {
            // Name/value pairs passed to getExternalJson; the credential string is placed after
            // "Basic " exactly as stored in the blob.
            String[][] headers = { { "updateLastAuth", "true" }, { "authorization", "Basic " + psCreds } };
            try
            {
                LOGGER.debug( "DigitalContextService retrieving tenantJson at url " + getPSNUrl( tenantId, psNextUserId ) );
                tenantJson = requestUtils.getExternalJson( httpServletRequest, getPSNUrl( tenantId, psNextUserId ), headers );
            }
            catch(Exception e)
            {
                // Only the exception message is logged, without the stack trace, and tenantJson
                // stays null.
                StringBuilder sb = new StringBuilder(  );
                sb.append( "Failed to retrieve PSN info for user." );
                sb.append( "tenantId: [" );
                sb.append( tenantId );
                sb.append( "]. PSNextUSerId: [" );
                sb.append( psNextUserId );
                sb.append( "]. Error: " );
                sb.append( e.getMessage(  ) );
                LOGGER.error( sb.toString(  ) );
            }
        }
        return tenantJson;
    }

    /**
     * Retrieves the tenantID from /ups/me root account resource
     * @param httpServletRequest
     * @return
     */
    private JsonObject getTenantIdAndCMStoreId( HttpServletRequest httpServletRequest )
    {
        JsonObject upsData, parsedJson;
        // Copies only the two IDs, so callers see nothing else from the /me payload.
        parsedJson = new JsonObject(  );
        try
        {
            LOGGER.debug( "DigitalContextService retrieving UPS me data" );
            upsData = ups.getUPSMeData( httpServletRequest );
        }
        catch(Exception e)
        {
            String msg = "Unable to retrieve tenantID and CMStoreID";
            LOGGER.error( msg, e );
            // An empty object lets the two reads below yield no IDs instead of failing.
            upsData = new JsonObject(  );
        }
        parsedJson.put( TENANT_ID_KEY, upsData.getString( TENANT_ID_KEY ) );
        parsedJson.put( CM_STORE_ID_KEY, upsData.getString( CM_STORE_ID_KEY ) );

        return parsedJson;
    }

    /**
     * Xml Parse the aaa global config blob to return the value of the given configuration property name
     * 
     * @param xmlConfig
     * @param propertyName
     * @return the property value, or an empty string if it is not found
     */
    private String parseXMLConfig( String xmlConfig, String propertyName )
    {
        XMLEventReader reader = null;
        boolean isFound = false;

        if ( xmlConfig != null && propertyName != null )
        {

            try
            {

                XMLInputFactory xif = XMLInputFactory.newFactory(  );
                // With namespace awareness off, element names are matched on their raw text. DTDs
                // and external entities are disabled, so the blob cannot pull in outside content.
                xif.setProperty( XMLInputFactory.IS_NAMESPACE_AWARE, false );
                xif.setProperty( XMLInputFactory.SUPPORT_DTD, false );
                xif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );

                // getBytes uses the platform default charset to turn the string back into a stream
                // for the reader.
                reader = xif.createXMLEventReader( new ByteArrayInputStream( xmlConfig.getBytes(  ) ) );
                while ( reader.hasNext(  ) )
                {
                    XMLEvent evt = reader.nextEvent(  );
                    if ( evt.isStartElement(  ) )
                    {
                        StartElement sa = evt.asStartElement(  );
                        // endsWith also matches a prefixed name such as cfg:parameter, which keeps
                        // its prefix when namespaces are off.
                        if ( StringUtils.endsWith( sa.getName(  ).getLocalPart(  ), "parameter" ) )
                        {
                            Attribute attributeName = sa.getAttributeByName( new QName( "name" ) );
                            if ( attributeName != null && StringUtils.equals( attributeName.getValue(  ), propertyName ) )
                            {
                                isFound = true;
                            }
                        }

                        if ( isFound )
                        {
                            if ( StringUtils.endsWith( sa.getName(  ).getLocalPart(  ), "value" ) )
                            {
                                // A value element with no text directly after it gives an empty
                                // string, and the search ends.
                                if ( reader.hasNext(  ) && reader.peek(  ).isCharacters(  ) )
                                {
                                    // Returns the first character event that directly follows the
                                    // value start tag.
                                    return ( ( Characters ) reader.nextEvent(  ) ).getData(  );
                                }
                                return "";
                            }
                        }
                    }
                }

            }
            catch(XMLStreamException e)
            {
                // A parse failure is logged, then falls through to the empty-string return below.
                LOGGER.error( "DigitalContextService failed to create XML Event Reader with error ", e );
            }
            finally
            {
                // Runs on every exit, including the early returns inside the loop, so the reader
                // is always closed once it has been created.
                if ( reader != null )
                {
                    try
                    {
                        reader.close(  );
                    }
                    catch(XMLStreamException e)
                    {
                        LOGGER.error( "DigitalContextService failed to close XML event reader", e );
                    }
                }
            }
        }
        else
        {
            LOGGER.error( "DigitalContextService AAA xml blob or config property name are invalid with " + propertyName );
        }
        // A missing property, null input or a parse error all give an empty string, never null.
        return "";
    }

    /**
     * Evaluate the PSN API URL by retrieving the PSN config host and endpoint values and 
     * injecting the tenantID and PSNextId values into the URL text
     * 
     * @param tenantId
     * @param psNextUserId
     * @return
     */
    protected String getPSNUrl( String tenantId, String psNextUserId )
    {
        StringBuilder sb = new StringBuilder(  );
        sb.append( "https://" );
        sb.append( getPSNHostnamePort(  ) );
        sb.append( getPSNPath(  ) );
        sb.append( "/v1/entitled_tenants/" );
        sb.append( tenantId );
        sb.append( "/entitled_users/" );
        sb.append( psNextUserId );
        return sb.toString(  );
    }

    /**
     * Protected so that a subclass can supply a different configuration source.
     */
    protected ConfigurationPropertyFactory getConfigurationPropertyFactoryInstance(  )
    {
        return ConfigurationPropertyFactory.getInstance(  );
    }

    public String getAaaConfigBlob(  )
    {
        return aaaConfigBlob;
    }

    public void setAaaConfigBlob( String aaaConfigBlob )
    {
        this.aaaConfigBlob = aaaConfigBlob;
    }

    protected void fetchAAAConfigurationBlob(  )
    {
        // Defaults to an empty string when AAA.global is unset; no parameter can then match, so
        // every PSN getter returns an empty string.
        setAaaConfigBlob( getConfigurationPropertyFactoryInstance(  ).getStringProperty( AAA_CONFIG_BLOB_NAME, "" ).get(  ) );
    }

    //Helper functions to Extract PSN config
    protected String getPSNHostnamePort(  )
    {
        LOGGER.debug( "DigitalContextService retrieving psn hostnameport config" );
        return parseXMLConfig( getAaaConfigBlob(  ), PSN_CONFIG_HOSTNAME );
    }

    protected String getPSNPath(  )
    {
        LOGGER.debug( "DigitalContextService retrieving psn path config" );
        return parseXMLConfig( getAaaConfigBlob(  ), PSN_CONFIG_PATH );
    }

    protected String getPSNCreds(  )
    {
        LOGGER.debug( "DigitalContextService retrieving psn creds config" );
        return parseXMLConfig( getAaaConfigBlob(  ), PSN_CONFIG_CREDS );
    }
}
