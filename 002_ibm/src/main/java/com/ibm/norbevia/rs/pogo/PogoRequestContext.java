/*
 * Adapts a message context into a REST request context by reading everything once in
 * processContext and caching it in fields that most getters return. processContext must run after
 * construction and before those getters, since the fields stay null until then. Its steps are
 * ordered because attachment parsing removes from and adds to the header map built just before it,
 * and the wrapped servlet request takes the first attachment as its body. getCookies, getLocale
 * and getTimezoneID read the message context or servlet request live on each call. Response
 * writing goes to the PogoResponseWriter with the same message context.
 */
package com.ibm.norbevia.rs.pogo;

import com.norbevia.pogo.http.mime.MIMEPartParser;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.rs.core.RequestContext;
import com.ibm.norbevia.rs.core.RequestType;
import com.ibm.norbevia.rs.core.Response;
import com.ibm.norbevia.rs.core.ResponseContent;
import com.ibm.norbevia.rs.core.Status;
import com.ibm.norbevia.rs.core.WebApplicationException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpParser;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.ParameterParser;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * Aggregates the REST request context from the <code>MessageContext</code>
 * provided by the click-through service.
 *
 */
class PogoRequestContext implements RequestContext {
	
	private static final String PRODUCT_LOCALE = "locale";

	private static final String HTTP_SERVLET_REQUEST = "http_servlet_request";

	private final MessageContext msgContext;
	
	private final PogoResponseWriter responseWriter;
	
	/**
	 * Holds only a path and a query, with no scheme or host, built from path_info and the
	 * form-field query string.
	 */
	private URI requestURI;
	
	/**
	 * The absolute URL as reported by the servlet request.
	 */
	private URL requestURL;
	
	private Map<String, String> queryParameters;
	
	/**
	 * Keyed by cookie name; when names repeat, the later cookie wins.
	 */
	private Map<String, Cookie> cookieMap;
	
	/**
	 * Servlet headers, minus the content headers dropped for a MIME part, plus the headers parsed
	 * from each attachment.
	 */
	private HTTPHeaders requestHeaders;
	
	private RequestType requestType;
	
	private String scriptName;
	
	/**
	 * Each stream has already had its header block read off; the first one serves as the request
	 * body.
	 */
	private List<InputStream> attachments;
	
	private HttpServletRequest httpServletRequest;
	
	PogoRequestContext(MessageContext msgContext) {
		this(msgContext, new PogoResponseWriter());
	}
	
	/**
	 * Run the <code>processContext</code> method on instances after construction
	 * @param msgContext
	 * @param responseWriter
	 */
	PogoRequestContext(MessageContext msgContext, PogoResponseWriter responseWriter) {
		this.msgContext = msgContext;
		this.responseWriter = responseWriter;
	}
	
	/**
	 * Run this right after construction
	 */
	void processContext() {
		// The envelope and the servlet request must both be present as message context properties
		// for this and the following steps to work.
		BIBusEnvelope env = (BIBusEnvelope) msgContext.getProperty("request.envelope");
		String queryParams = env.getFormFieldValuesAsQueryString();
		String path = msgContext.getStrProperty("path_info");
		// Must precede processQueryString, which reads the raw query from requestURI.
		createRequestURI(path, queryParams);
		requestURL = processRequestURL();
		queryParameters = processQueryString(requestURI.getRawQuery());
		requestType = getRequestType(env);
		scriptName = getScriptName(env);
		// Headers are built before attachments because processAttachments removes and adds entries
		// in requestHeaders.
		requestHeaders = processRequestHeaders();
		cookieMap = processCookies();
		attachments = processAttachments();
		// Runs last because getRequestBodyStream reads the attachments list filled just above.
		httpServletRequest = new PogoServletRequestWrapper(getServletRequest(), getRequestBodyStream());
	}
	
	private RequestType getRequestType(BIBusEnvelope env) {
		String reqMethod = env.getBiBusHeader().getHdrSession().getEnvironmentVars().getValue("REQUEST_METHOD");
		return RequestType.fromString(reqMethod);
	}
	
	private String getScriptName(BIBusEnvelope env) {
		return env.getBiBusHeader().getHdrSession().getEnvironmentVars().getValue("SCRIPT_NAME");
	}
	
	/**
	 * Requires that the query parameter keys are already encoded
	 * @param queryParams 
	 */
	private void createRequestURI(String path, String queryParams) {
		try {
			// Only the path is percent-encoded; the query is appended as given, so it must already
			// be encoded or URI.create throws. For example, path "/a b" and query "x=1" give
			// "/a%20b?x=1".
			path = URIUtil.encodePath(path);
			requestURI = URI.create(path + '?' + queryParams);
		} catch (URIException e) {
			throw new RuntimeException("Failed to process request URI", e);
		}
	}
	
	private URL processRequestURL() {
		HttpServletRequest servletRequest = getServletRequest();
		
		// Per the servlet API, this has the scheme, host, port and path but no query string.
		String requestURL = servletRequest.getRequestURL().toString();
		try {
			return new URL(requestURL);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns a mapping of query parameter names to values.  Assume that the
	 * query parameter keynames are already URL-encoded.
	 * @param queryString
	 */
	private Map<String, String> processQueryString(String queryString) {
		Map<String, String> queryParameters;
		// With no query, the result is an immutable empty map.
		if (queryString == null) {
			queryParameters = Collections.emptyMap();
		} else {
			ParameterParser paramParser = new ParameterParser();
			
			queryParameters = new HashMap<String, String>();
			// Names and values are split on '&' and '=' before decoding, so an encoded %26 or %3D
			// stays inside the value. A repeated name keeps its last value; for example, "a=1&a=2"
			// maps a to "2".
			List<NameValuePair> parameterList = paramParser.parse(queryString, '&');
			for (NameValuePair param : parameterList) {
				queryParameters.put(decodeQueryComponent(param.getName()), decodeQueryComponent(param.getValue()));
			}
		}
		return queryParameters;
	}
	
	private static String decodeQueryComponent(String component) {
		if (component == null) {
			return null;
		}
		try {
			// Percent-decodes the component; for example, "a%20b" becomes "a b".
			return URIUtil.decode(component);
		} catch (URIException e) {
			throw new RuntimeException("Failed to process request URI", e);
		}
	}
	
	private Map<String, Cookie> processCookies() {
		List<Cookie> rCookies = getCookies();
		
		// Load factor 1.0 with capacity equal to the cookie count avoids any rehash while filling.
		Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>(rCookies.size(), 1.0f);
		for (Cookie cookie : rCookies) {
			cookies.put(cookie.getName(), cookie);
		}
		return cookies;
	}
	
	/**
	 * Gathers all of the servlet request headers into one <code>Map</code>.
	 */
	private HTTPHeaders processRequestHeaders() {
		HttpServletRequest servletRequest = getServletRequest();
		
		// Grab the single value headers
		Enumeration<String> headerNames = servletRequest.getHeaderNames();
		HTTPHeaders headers = new HTTPHeaders();
		// getHeader returns only the first value of a header that appears more than once.
		while (headerNames.hasMoreElements()) {
			String name = headerNames.nextElement();
			String value = servletRequest.getHeader(name);
			headers.put(name, value);
		}
		
		return headers;
	}
	
	private List<InputStream> processAttachments() {
		List<InputStream> attachments = new ArrayList<InputStream>();
		
		// save all attachments now prior to processing!!!
		Object oAttach = msgContext.getProperty("request.attachments");
		Iterator<?> iterator = null;
		
		// A MIME part parser contributes only its first part. The outer request's content headers
		// are removed so that the part's own headers, merged in next, take their place.
		if (oAttach instanceof MIMEPartParser) {
			
			// We need to clean up some things
			requestHeaders.remove("Content-Length");
			requestHeaders.remove("Content-Disposition");
			requestHeaders.remove("Content-Type");
			
			MIMEPartParser parts = (MIMEPartParser)oAttach;
			if (parts != null && parts.hasNext()) {
			    InputStream is = (InputStream)parts.next();
			    // Reading the headers leaves the stream at the part content, which becomes the
			    // body.
			    readAttachmentHeaders(is);
			    attachments.add(is);
			}
	    } else if (oAttach instanceof List) {
	    		List<?> list = (List<?>) oAttach;
	    		iterator = list.iterator();
	    } else if (oAttach instanceof Iterator) {
	    		iterator = (Iterator<?>) oAttach;
	    }
		
		if (iterator != null) {
			while (iterator.hasNext()) {
				Object next = iterator.next();
				if (next instanceof InputStream) {
					InputStream is = (InputStream) next;
					readAttachmentHeaders(is);
					attachments.add(is);
				}
			}
		}
		
		return attachments;
	}
	
	private void readAttachmentHeaders(InputStream is) {
		try {
			// Any parse failure becomes a 500 WebApplicationException. Results merge into
			// requestHeaders, so this needs processRequestHeaders to have run.
			Header[] headers = HttpParser.parseHeaders(is, "UTF-8");
			if ((headers != null) && (headers.length > 0)) {
				requestHeaders.putAll(headers);
			}
		} catch (Exception e) {
			throw new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR);
		}
	}
	
    private HttpServletRequest getServletRequest()
    {
        return (HttpServletRequest)msgContext.getProperty(HTTP_SERVLET_REQUEST);
    }

	/** {@inheritDoc} */
	@Override
	public URI getRequestURI() {
		return requestURI;
	}

	@Override
	public URL getRequestURL() {
		return requestURL;
	}

	/** {@inheritDoc} */
	@Override
	public RequestType getRequestType() {
		return requestType;
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, String> getQueryParameters() {
		return queryParameters;
	}

	@Override
	public String getScriptName() {
		return scriptName;
	}
	
	/** {@inheritDoc} */
	@Override
	public void writeResponse(Response<?> response, ResponseContent content) {
		// Writes through the same message context this request was read from.
		responseWriter.write(msgContext, response, content);
	}

	/** {@inheritDoc} */
	@Override
	public List<Cookie> getCookies() {
		HttpServletRequest servletRequest = getServletRequest();
		
		// The servlet API returns null when the request has no cookies; that case becomes an empty
		// list.
		Cookie[] rCookies = servletRequest.getCookies();
		if (rCookies != null) {
			return Arrays.asList(rCookies);
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public Cookie getCookie(String name) {
		// Returns null when the name is absent.
		return cookieMap.get(name);
	}
	
	/**
	 * Returns a <code>Map</code> keyed by the appropriately canonicalized version of
	 * the header names as given by <code>HeaderName.toString</code>
	 */
	@Override
	public Map<String, String> getRequestHeaders() {
		// Builds a fresh copy on each call, keyed by HeaderName.toString and kept in the header
		// map's order; callers get a read-only view.
		Map<String, String> requestHeaderMap = new LinkedHashMap<String, String>(requestHeaders.size(), 1.0f);
		
		for (Map.Entry<HeaderName, String> header : requestHeaders.entrySet()) {
			requestHeaderMap.put(header.getKey().toString(), header.getValue());
		}
		
		return Collections.unmodifiableMap(requestHeaderMap);
	}

	@Override
	public String getHeader(String name) {
		return requestHeaders.get(name);
	}
	
	@Override
	public HttpServletRequest getRequest() {
		return httpServletRequest;
	}

	@Override
	public InputStream getRequestBodyStream() {
		// The same first-attachment stream is returned on every call and was also handed to the
		// servlet request wrapper, so reading it through either consumes it for both. With no
		// attachments, a new empty stream is returned each time.
		if (attachments.size() > 0) {
			return attachments.get(0);
		} else {
			return new ByteArrayInputStream(new byte[0]);
		}
	}

	@Override
	public Locale getLocale() {
		Locale locale = (Locale) msgContext.getProperty(PRODUCT_LOCALE);
		
		if (locale == null) {
			// Falls back to the JVM default locale when the message context carries none.
			locale = Locale.getDefault();
		}
		
		return locale;
	}
	
	@Override
	public String getTimezoneID() {
		BIBusEnvelope envelope = (BIBusEnvelope) msgContext.getProperty("request.envelope");
		// Read from the request envelope's user preferences on each call.
		return envelope.getUserPreferenceValue("timeZoneID");
	}
}
