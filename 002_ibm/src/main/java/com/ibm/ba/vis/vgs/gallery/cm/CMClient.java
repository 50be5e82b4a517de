/*
 * Talks to the content manager service: REST GET calls fetch an object's data, its permissions and
 * the user's capabilities, while SOAP POST calls rendered from Velocity templates query objects
 * under a path and add new objects. The static block registers XPath namespace prefixes with dom4j
 * and starts Velocity, and it must finish before the constructor loads the shared templates. Each
 * request runs through executeMethod on one lazily built HttpClient per instance. Every path
 * releases the connection except a successful data fetch, which hands the open method to the
 * returned entity. HTTP and SOAP failures become GalleryServiceException with a matching error
 * code.
 */
package com.ibm.ba.vis.vgs.gallery.cm;

import com.norbevia.pogo.util.StringUtils;
import com.ibm.ba.vis.vgs.config.VGSConfiguration;
import com.ibm.ba.vis.vgs.error.ErrorMessage;
import com.ibm.ba.vis.vgs.error.GalleryAPIErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;
import com.ibm.ba.vis.vgs.gallery.Passport;
import com.ibm.ba.vis.vgs.gallery.UpdateAction;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.StatusLine;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.io.IOUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

class CMClient {
	
	/**
	 * validateSoapRequest searches the whole assembled error text for this code and reports
	 * objectNameConflict when it appears.
	 */
	static final String CM_NAME_CONFLICT_ERROR = "CM-REQ-4024";
	
	/**
	 * appendSoapFaultMsg reports insufficientAccessRights when a SOAP fault detail contains this
	 * code.
	 */
	static final String CAM_AUTH_ERROR = "CM-CAM-4005";
	
	static final String NAME = "name";
	
	static final String TYPE = "extensions";
	
	static final String ICON = "iconURI";
	
	static final String OBJECT_CLASS = "objectClass";
	
	static final String DESCRIPTION = "description";
	
	static final String SCREEN_TIP = "screenTip";
	
	static final String COOKIE_HEADER = "Cookie";
	
	static final String CAM_PASSPORT_COOKIE = "cam_passport=";
	
	static final String IF_NONE_MATCH_HEADER = "If-None-Match";
	
	static final String XSRFTOKEN_HEADER = "X-XSRF-TOKEN";
	
	/**
	 * These Velocity templates are shared by every instance; loadTemplates fills them once, after
	 * the static block has initialised Velocity.
	 */
	private static Template soapQueryTemplate;
	
	private static Template soapAddTemplate;
	
	/**
	 * Each matched item element becomes one CMProxyObject; the prefixes resolve through the map
	 * that setupDom4j registers.
	 */
	private static final String RESULT_ITEM_XPATH =
			"/SOAP-ENV:Envelope/SOAP-ENV:Body/bus:queryResponse/queryResult/item";
	
	private static final String FAULT_STRING_XPATH =
			"/SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault/faultstring";
	
	private static final String FAULT_DETAIL_STRING_XPATH =
			"/SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault/detail/bus:exception/bus:message/messageString";
	
	private final HttpClientFactory httpClientFactory;
	
	private final VGSConfiguration config;
	
	private final SAXReader reader;
	
	/**
	 * Built on the first request by initializeClient and reused for all later requests through
	 * this instance.
	 */
	private HttpClient httpClient;

	static {
		
		// setupDom4j assigns nsUriMap before its declaration further down; that declaration has no
		// initialiser, so the assigned map is kept.
		setupDom4j();
		setupVelocity();
	}
	
	/**
	 * Captures each double-quoted word that follows '[' or ',' and at most one space, so the text
	 * ["read", "write"] yields read and write; only word characters are captured.
	 */
	private static final Pattern ELEMENT_PATTERN =
			Pattern.compile( "(?:[\\[,][ ]?[\"](\\w+)[\"])" );
	
	private static Map< String, String > nsUriMap;
	
	CMClient() {
		
		// Uses the shared factory and configuration singletons.
		this( CamHttpClientFactory.getInstance(), VGSConfiguration.getInstance() );
	}
	
	CMClient( HttpClientFactory httpClientFactory, VGSConfiguration config ) {
		
		this.config = config;
		this.httpClientFactory = httpClientFactory;
		this.reader = new SAXReader();
		
		// Resolve no external entities or DTDs in responses.
		this.reader.setEntityResolver( ( publicId, systemId ) -> new InputSource( new StringReader( "" ) ) );
		
		// The templates are static, so the first instance loads them and later instances reuse
		// them.
		loadTemplates();
	}
	
	/**
	 * Sends an If-None-Match header when an eTag is given and accepts both 200 and 304, so a
	 * not-modified answer comes back as a normal result. A 404 becomes requestedResourceNotFound
	 * naming the storeID; any other status goes through getUnexpectedResponseException.
	 */
	ResponseEntity requestObjectData( Passport passport, String storeID, String eTag ) {

		String cmRestURI = config.getValue( "contentManagerRest" );
		String restURI = cmRestURI + "/" + storeID + "/data";
		
		GetMethod getMethod = createGetMethod( restURI, passport, eTag );
		
		try {
			
			int statusCode = executeMethod( getMethod );
			
			if( statusCode != HttpStatus.SC_OK &&
					statusCode != HttpStatus.SC_NOT_MODIFIED ) {
				
				if( statusCode == HttpStatus.SC_NOT_FOUND ) {
					
					ErrorMessage errorMessage =
							new ErrorMessage( GalleryAPIErrorCode.requestedResourceNotFound );
					
					errorMessage.addParameter( "storeID", storeID );
					
					throw new GalleryServiceException( errorMessage );
				}

				throw getUnexpectedResponseException( getMethod.getStatusLine() );
			}
			
		} catch( GalleryServiceException gse ) {
			
			// Release resources and rethrow.
			releaseConnectionQuietly( getMethod );
			// This catch comes first so API errors such as the not-found case pass through
			// unchanged instead of being rewrapped as failedToAccessResource below.
			throw gse;
			
		} catch( Exception e ) {
			
			// If an exception occurred, release resources and throw.
			releaseConnectionQuietly( getMethod );
			
			ErrorMessage errorMessage =
					new ErrorMessage( GalleryServiceErrorCode.failedToAccessResource );
			
			errorMessage.addParameter( "storeID", storeID );
			
			throw new GalleryServiceException( errorMessage, e );
		}
		
		// On success the connection stays open; the method, with its response body, is handed to
		// the returned entity.
		return new HttpResponseEntity( getMethod );
	}
	
	/**
	 * Renders the SOAP query, posts it, checks the reply, and returns the found objects keyed by
	 * storeID in response order, or an empty map when none match. The connection is released in
	 * the finally block whether the call succeeds or throws.
	 */
	Map< String, CMProxyObject > queryObjects( Passport passport, String searchPath,
			Set< String > requestedProps, int startIndex, int pageSize ) {
		
		Map< String, CMProxyObject > objectMap = Collections.emptyMap();
		
		String cmURI = config.getValue( "contentManager" );
		PostMethod postMethod = createPostMethod( cmURI );
		
		try {
			
			// Need to add storeID prop in case client did not set it.
			Set< String > props = new HashSet<>( requestedProps.size() + 1 );
			props.addAll( requestedProps );
			// extractObjects keys every result by its storeID property, so storeID must be among
			// the requested properties.
			props.add( "storeID" );
			
			RequestEntity reqEntity = createQueryRequest( passport,
					searchPath, props, startIndex, pageSize );
			
			postMethod.setRequestEntity( reqEntity );
			
			// The status code is not checked here; validateSoapRequest checks both the status and
			// the content type next.
			executeMethod( postMethod );
			
			validateSoapRequest( postMethod );
			
			Document soapResponse = parseSoapResponse( postMethod );
			
			objectMap = extractObjects( soapResponse );
			
		} finally {
			
			releaseConnectionQuietly( postMethod );
		}
		
		return objectMap;
	}
	
	/**
	 * Posts a multipart SOAP add request carrying the given properties and optional data. It
	 * returns the storeID text from the add response, or null when the response has no such node.
	 */
	String store( Passport passport, String parentPath,
			Map< String, Object > properties, InputStream data, String contentType,
			UpdateAction updateAction ) {
		
		String cmURI = config.getValue( "contentManager" );
		PostMethod postMethod = createPostMethod( cmURI );
		
		try {
			
			RequestEntity reqEntity = createAddRequest( passport, parentPath,
					properties, data, contentType, updateAction );
			
			postMethod.setRequestEntity( reqEntity );
			
			executeMethod( postMethod );
			
			validateSoapRequest( postMethod );
			
			Document soapResponse = parseSoapResponse( postMethod );
			
			final String storeIDXPath =
					"/SOAP-ENV:Envelope/SOAP-ENV:Body/bus:addResponse/addResult/item/storeID/value";
			
			return getNodeText( soapResponse, storeIDXPath );
			
		} finally {
			
			releaseConnectionQuietly( postMethod );
		}
		
	}
	
	/**
	 * Returns true only when every requested permission is in the set parsed from the JSON reply;
	 * with no permissions passed it returns true. Non-200 replies go through
	 * getUnexpectedResponseException, and failures reading the body become internalServiceError.
	 */
	boolean hasPermissions( Passport passport, String storeID,
			CMPermissions... permissions ) {
		
		boolean hasPermissions = true;
		
		String cmRestURI = config.getValue( "contentManagerRest" );
		String restURI = cmRestURI + "/" + storeID + "/permissions";
		
		GetMethod getMethod = createGetMethod( restURI, passport, null );
				
		try {
			
			int statusCode = executeMethod( getMethod );
			
			if( statusCode != HttpStatus.SC_OK ) {
				
				throw getUnexpectedResponseException( getMethod.getStatusLine() );
			}
			
			String body = getMethod.getResponseBodyAsString();
			
			Set< CMPermissions > permissionSet = CMPermissions.fromJSONArray( body );
			
			for( CMPermissions permission : permissions ) {
				
				hasPermissions &= permissionSet.contains( permission );
			}
			
		} catch( IOException e ) {
			
			throw new GalleryServiceException(
					GalleryServiceErrorCode.internalServiceError, e );
			
		} finally {
			
			releaseConnectionQuietly( getMethod );
		}
		
		return hasPermissions;
	}
	
	/**
	 * Uses the contentManagerUserRest base and the session cookies instead of the passport cookie.
	 * As in hasPermissions, every capability must be present, and an empty argument list yields
	 * true.
	 */
	boolean hasCapabilities( Passport passport, String... capabilities ) {
		
		boolean hasCapabilities = true;
		
		String cmRestURI = config.getValue( "contentManagerUserRest" );
		String restURI = cmRestURI + "/users/~/capabilities";
		
		GetMethod getMethod = createGetMethod( restURI, passport, null );
		
		// createGetMethod has already set the passport cookie, so it is removed before the
		// passport's own cookie string and the XSRF token header are added.
		getMethod.removeRequestHeader( COOKIE_HEADER );
		getMethod.addRequestHeader( COOKIE_HEADER, passport.getCookies() );
		getMethod.addRequestHeader( XSRFTOKEN_HEADER, passport.getXsrfToken() );
		
		try {
			
			int statusCode = executeMethod( getMethod );
			
			if( statusCode != HttpStatus.SC_OK ) {
				
				throw getUnexpectedResponseException( getMethod.getStatusLine() );
			}
			
			String body = getMethod.getResponseBodyAsString();
			
			Set< String > capabilitiesSet = setFromJSONArray( body );
			
			for( String capability : capabilities ) {
				
				hasCapabilities &= capabilitiesSet.contains( capability );
			}
			
		} catch( IOException e ) {
			
			throw new GalleryServiceException(
					GalleryServiceErrorCode.internalServiceError, e );
			
		} finally {
			
			releaseConnectionQuietly( getMethod );
		}
		
		return hasCapabilities;
	}
	
	/**
	 * Duplicates collapse into one entry, and text without a match yields an empty set.
	 */
	static Set< String > setFromJSONArray( String jsonValue ) {
		
		Matcher matcher = ELEMENT_PATTERN.matcher( jsonValue );
		
		Set< String > stringSet = new HashSet<>();
		
		while( matcher.find() ) {
			
			stringSet.add( matcher.group( 1 ) );
		}
		
		return stringSet;
	}
	
	/**
	 * Synchronized so concurrent first requests create only one client; an IOException from the
	 * factory becomes internalServiceError.
	 */
	private synchronized void initializeClient() {
		
		if( httpClient == null ) {
			
			try {
				
				String cmURI = config.getValue( "contentManager" );
				
				httpClient = httpClientFactory.create( cmURI );
				
			} catch( IOException e ) {
				
				throw new GalleryServiceException(
						GalleryServiceErrorCode.internalServiceError, e );
			}
		}
	}
	
	/**
	 * The template variables are the passport value, the search path, the number of objects to
	 * skip, the most objects to return, and the property set.
	 */
	private RequestEntity createQueryRequest( Passport passport, String searchPath,
			Set< String > props, int startIndex, int pageSize ) {

		StringWriter writer = new StringWriter();
		
		VelocityContext context = new VelocityContext();
		context.put( "cam_passportId", passport.getPassportValue() );
		context.put( "path", searchPath );
		context.put( "skipObjects", startIndex );
		context.put( "maxObjects", pageSize );
		context.put( "properties", props );
		
		// Name ordering is requested only for multi-object pages; a pageSize of 1 leaves
		// orderByName unset.
		if( pageSize > 1 ) {
			
			context.put( "orderByName", true );
		}
		
		try {
			
			soapQueryTemplate.merge( context, writer );
			
		} catch( Exception e ) {
			
			// Template failures are wrapped in an IOException with a short description before
			// becoming internalServiceError.
			throw new GalleryServiceException(
					GalleryServiceErrorCode.internalServiceError,
					new IOException( "Unable to create SOAP Query request", e ) );
		}
		
		try {
			
			return new StringRequestEntity( writer.toString(), "text/xml", "UTF-8" );
			
		} catch( UnsupportedEncodingException e ) {
			
			// Should never happen.
			throw new GalleryServiceException(
					GalleryServiceErrorCode.internalServiceError, e );
		}
	}
	
	/**
	 * Builds the SOAP body from the add template and pairs it with the data stream in a multipart
	 * entity.
	 */
	private RequestEntity createAddRequest( Passport passport, String parentPath,
			Map< String, Object > properties, InputStream data,
			String contentType, UpdateAction updateAction ) {
		
		StringWriter writer = new StringWriter();
		
		VelocityContext context = new VelocityContext();
		context.put( "cam_passportId", passport.getPassportValue() );
		context.put( "path", parentPath );
		// Locale.ROOT keeps the lowercased action name independent of the default locale.
		context.put( "updateAction", updateAction.name().toLowerCase( Locale.ROOT ) );
		
		// Properties go in after the fixed keys, so an entry named path, cam_passportId or
		// updateAction replaces the value set above.
		for( Map.Entry< String, Object > entry : properties.entrySet() ) {
			context.put( entry.getKey(), entry.getValue() );
		}
		
		if( data != null ) {
			
			context.put( "isDataIncluded", true );
			
		} else {
			
			// Without data the template sees no isDataIncluded flag, yet the multipart entity
			// still gets a stream, here an empty one.
			data = new ByteArrayInputStream( new byte[ 0 ] );
		}
		
		try {
			
			soapAddTemplate.merge( context, writer );
			
		} catch( Exception e ) {
			
			throw new GalleryServiceException(
					GalleryServiceErrorCode.internalServiceError,
					new IOException( "Unable to create SOAP Add request", e ) );
		}
		
		return new MultiPartSoapRequestEntity( writer.toString(), data, contentType );
	}
	
	/**
	 * POST requests carry no passport cookie; the passport value is given to the SOAP templates as
	 * cam_passportId instead.
	 */
	private PostMethod createPostMethod( String uri ) {
		
		PostMethod postMethod = new PostMethod( uri );
		postMethod.setDoAuthentication( true );
		
		return postMethod;
	}
	
	private GetMethod createGetMethod( String uri, Passport passport, String eTag ) {
		
		GetMethod getMethod = new GetMethod( uri );
		
		getMethod.setDoAuthentication( true );
		
		// A null or empty eTag adds no If-None-Match header, so the server returns the full body.
		if( StringUtils.isNotEmpty( eTag ) ) {
			
			getMethod.addRequestHeader( IF_NONE_MATCH_HEADER, eTag );
		}
		
		// The passport travels as a cam_passport cookie built from its encoded value.
		getMethod.addRequestHeader( COOKIE_HEADER,
				CAM_PASSPORT_COOKIE + passport.getEncodedPassportValue() );
		
		return getMethod;
	}
	
	/**
	 * Every request passes through here: the client is created on first use, and an IOException
	 * from the transport becomes failedToAccessContentManager. The returned status is raw, and
	 * callers decide which codes count as success.
	 */
	private int executeMethod( HttpMethod method ) {
		
		try {
		
			initializeClient();
			
			// Cookies are ignored so the shared client neither stores reply cookies nor adds them
			// to later requests; each request's cookies come only from its explicit Cookie header.
			method.getParams().setCookiePolicy( CookiePolicy.IGNORE_COOKIES );
			
			return httpClient.executeMethod( method );
			
		} catch( IOException e ) {
			
			throw new GalleryServiceException(
					GalleryServiceErrorCode.failedToAccessContentManager, e );
		}
	}
	
	private Map< String, CMProxyObject > extractObjects( Document queryResponse ) {
		
		Map< String, CMProxyObject > result;
		
		List< Node > resultNodes = queryResponse.selectNodes( RESULT_ITEM_XPATH );
		
		int size = resultNodes.size();
		
		if( size > 0 ) {
			
			// LinkedMap keeps the response order; a repeated storeID keeps one entry holding the
			// later object.
			result = new LinkedMap( size );
			
			for( Node node : resultNodes ) {
				
				CMProxyObject proxyObject = extractObject( ( Element ) node);
				
				result.put( proxyObject.getStoreID(), proxyObject );
			}
			
		} else {
			
			result = Collections.emptyMap();
		}
		
		return result;
	}
	
	private CMProxyObject extractObject( Element element ) {
		
		List< Element > propElements = element.elements();
		
		// A load factor of 1 with capacity equal to the element count lets every property fit
		// without a resize.
		Map< String, String > props = new HashMap<>( propElements.size(), 1f );
		
		for( Element propElement : propElements ) {
			
			String name = propElement.getName();
			// A property element lacking a value child maps to null.
			String value = getNodeText( propElement, "./value" );
			
			props.put( name, value );
		}
		
		String storeID = props.get( "storeID" );
		
		return new CMProxyObject( storeID, props );
	}
	
	/**
	 * A reply counts as valid only with status 200 and a Content-Type starting with text/xml.
	 * Otherwise the status line and any SOAP fault text are gathered into one message, wrapped in
	 * an IOException and thrown as objectNameConflict or internalServiceError.
	 */
	private void validateSoapRequest( PostMethod postMethod ) {
		
		boolean validRequest = false;
		
		if( postMethod.getStatusCode() == HttpStatus.SC_OK ) {
			
			final Header contentType = postMethod.getResponseHeader( "Content-Type" );
			
			if( contentType != null &&
					contentType.getValue().startsWith( "text/xml" ) ) {
				
				validRequest = true;
			}
		}
		
		if( !validRequest ) {
	        	
			StringBuilder sb = new StringBuilder( "Unsuccessful request" );
			
			// appendErrorMessage may itself throw insufficientAccessRights when the fault detail
			// carries the CAM_AUTH_ERROR code.
			appendErrorMessage( sb, postMethod );
			
			String errorString = sb.toString();
			
			IOException ioe = new IOException( errorString );

			if ( errorString.contains( CM_NAME_CONFLICT_ERROR ) ) {

				throw new GalleryServiceException(
						GalleryAPIErrorCode.objectNameConflict, ioe );

			} else {

				throw new GalleryServiceException(
						GalleryServiceErrorCode.internalServiceError, ioe );
			}
		}
	}

	private Document parseSoapResponse( PostMethod postMethod ) {
		
		try {
			
			// Any parse or read failure, not only an I/O failure, is reported as
			// failedToAccessContentManager.
			return parseResponseBody( postMethod );
			
		} catch( Exception e ) {
			
			throw new GalleryServiceException(
					GalleryServiceErrorCode.failedToAccessContentManager, e );
		}
	}
	
	private Document parseResponseBody( PostMethod postMethod )
			throws DocumentException, IOException {
		
		// One SAXReader serves every call on this client, so reads through it are serialised.
		synchronized( reader ) {
			
			return reader.read( postMethod.getResponseBodyAsStream() );
		}
	}
	
	private void appendErrorMessage( StringBuilder sb, PostMethod postMethod ) {

		// The status line is added only for 4xx and 5xx codes, so a 200 with a non-XML content
		// type adds nothing to the message.
		if ( postMethod.getStatusCode() >= HttpStatus.SC_BAD_REQUEST ) {
			
			sb.append( "\r\n" ).append( postMethod.getStatusLine() );
		}
		
		final Header contentType = postMethod.getResponseHeader( "Content-Type" );

		if ( contentType != null && contentType.getValue().startsWith( "text/xml" ) ) {

			try {

				Document xmlDoc = parseResponseBody( postMethod );
				
				appendSoapFaultMsg( sb, xmlDoc );

			} catch( GalleryServiceException gse ) {
				
				 // Do not cover up gallery service exceptions.
				throw gse;
				
			} catch ( Exception e2 ) {

				// A body that cannot be parsed only adds this note, so the caller still throws
				// with the status text gathered so far.
				sb.append( "\r\nInvalid SOAP response" );
			}
		}
	}

	/**
	 * Appends the faultstring and the detail message when present; a detail containing
	 * CAM_AUTH_ERROR throws at once, dropping the text gathered so far.
	 */
	private void appendSoapFaultMsg( StringBuilder sb, Document xmlDoc ) {

		final String faultString = getNodeText( xmlDoc, FAULT_STRING_XPATH );

		if ( faultString != null ) {

			sb.append( "\r\n" ).append( faultString );
		}

		final String faultDetailString = getNodeText( xmlDoc, FAULT_DETAIL_STRING_XPATH );

		if ( faultDetailString != null ) {

			if( faultDetailString.contains( CAM_AUTH_ERROR ) ) {
				
				throw new GalleryServiceException(
						GalleryAPIErrorCode.insufficientAccessRights );
			}

			sb.append( "\r\n" ).append( faultDetailString );
		}
	}
	
	/**
	 * Returns the text of the first node the XPath selects, or null when nothing matches.
	 */
	private String getNodeText( Node node, String xpath ) {
		
		String nodeText = null;
		
		List< Node > nodes = node.selectNodes( xpath );
		
		if( nodes.size() > 0 ) {
			
			nodeText = nodes.get( 0 ).getText();
		}
		
		return nodeText;
	}

	/**
	 * Returns the exception rather than throwing it, so callers write throw at the call site. A
	 * 401 maps to insufficientAccessRights; any other status becomes internalServiceError wrapping
	 * a RuntimeException with the reason phrase.
	 */
	private GalleryServiceException getUnexpectedResponseException( StatusLine statusLine ) {
		
		final GalleryServiceException gse;
		
		if ( HttpStatus.SC_UNAUTHORIZED == statusLine.getStatusCode() ) {
			
			gse = new GalleryServiceException(
					GalleryAPIErrorCode.insufficientAccessRights );
			
		} else {
			
			final String message = "Unexpected response: " + statusLine.getReasonPhrase();
			RuntimeException re = new RuntimeException( message );
			
			gse = new GalleryServiceException(
					GalleryServiceErrorCode.internalServiceError, re );
		}
		
		return gse;
	}
	
	/**
	 * Accepts null and ignores any failure, so it can run in finally and catch blocks without
	 * hiding the first exception.
	 */
	private void releaseConnectionQuietly( HttpMethod httpMethod ) {
		
		try {
			
			if( httpMethod != null ) {
				
				httpMethod.releaseConnection();
			}
			
		} catch( Exception e ) {
			
			// Swallow exception since all exceptions from 
			// releaseConnection() should be ignored.
		}
	}
	
	/**
	 * Registers the prefixes on the shared default DocumentFactory, which the SAXReader uses, so
	 * XPath strings such as RESULT_ITEM_XPATH resolve them. SOAP-ENV and SENV, and also SOAP-ENC
	 * and SENC, name the same namespaces.
	 */
	private static void setupDom4j() {
		
		nsUriMap = new HashMap<>();
		
		nsUriMap.put( "SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/" );
		nsUriMap.put( "SENV", "http://schemas.xmlsoap.org/soap/envelope/" );
		nsUriMap.put( "SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/" );
		nsUriMap.put( "SENC", "http://schemas.xmlsoap.org/soap/encoding/" );
		nsUriMap.put( "xsd", "http://www.w3.org/2001/XMLSchema" );
		nsUriMap.put( "xsi", "http://www.w3.org/2001/XMLSchema-instance" );
		nsUriMap.put( "bus", "http://developer.norbevia.com/schemas/bibus/3/" );
		nsUriMap.put( "cm1", "http://developer.norbevia.com/schemas/contentManagerService/1" );
		DocumentFactory.getInstance().setXPathNamespaceURIs( nsUriMap );
	}
	
	/**
	 * Initialises the singleton Velocity engine to load templates from the classpath and log
	 * through VelocityLogSystemStub. A failure here is thrown from the static block and so fails
	 * class initialisation.
	 */
	private static void setupVelocity() {
		
		Properties properties = new Properties();
		properties.put( "resource.loader", "class" );
		properties.put( "runtime.log.logsystem.class", VelocityLogSystemStub.class.getName() );
		properties.put( "class.resource.loader.description", "Velocity Classpath Resource Loader" );
		properties.put( "class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader" );
		
		try {
			
			Velocity.init( properties );
			
		} catch( Exception e ) {
			
			throw new GalleryServiceException(
					GalleryServiceErrorCode.internalServiceError, e );
		}
	}
	
	/**
	 * Static and synchronized so concurrent constructors load each template at most once.
	 */
	private static synchronized void loadTemplates() {
		
		if( soapQueryTemplate == null ) {
			
			soapQueryTemplate = loadTemplate( "SoapQueryStoreID.xml" );
		}
		
		if( soapAddTemplate == null ) {
			
			soapAddTemplate = loadTemplate( "SoapAddDataAttachment.xml" );
		}
	}

	/**
	 * Resolves the resource name against the class's own path:
	 * com/ibm/ba/vis/vgs/gallery/cm/CMClient with SoapQueryStoreID.xml becomes
	 * com/ibm/ba/vis/vgs/gallery/cm/SoapQueryStoreID.xml, which the classpath loader finds beside
	 * the class. Any failure becomes internalServiceError.
	 */
	private static Template loadTemplate( String resourceName ) {
		
		InputStream is = null;
		
		try {

			URI resourceURI = URI.create( CMClient.class.getName().replace( '.', '/' ) );
			resourceURI = resourceURI.resolve( URI.create( resourceName ) );
			
			return Velocity.getTemplate( resourceURI.getPath() );
			
		} catch( Exception e ) {
			
			throw new GalleryServiceException(
					GalleryServiceErrorCode.internalServiceError, e );
			
		} finally {
			
			IOUtils.closeQuietly( is );
		}
	}
}
