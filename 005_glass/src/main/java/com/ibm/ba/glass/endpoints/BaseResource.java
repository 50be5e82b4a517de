package com.ibm.ba.glass.endpoints;

import com.ibm.ba.glass.utils.ExtensionUtils;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

/**
 * Provide Base resource API to incoming REST requests.
 *
 */
public class BaseResource {
	protected static final String	APPLICATION_ZIP	= "application/zip";

	@Context
	protected HttpServletRequest	httpServletRequest;

	@Context
	protected Request	rsRequest;
	
	/**
	 * Get the Http Servlet Request Object
	 * 
	 * @return current http servlet request
	 */
	public HttpServletRequest getHttpServletRequest() {
		return httpServletRequest;
	}

	/**
	 * Get the status based off the extension name
	 * 
	 * @param extName
	 * @return status either created or ok.
	 */
	protected Response.Status getStatus(String extName) {
		// A null name marks a new upload and answers 201 Created. A named update answers 200 OK.
		if (extName == null) {
			return Response.Status.CREATED;
		} else {
			return Response.Status.OK;
		}
	}

	/**
	 * Attach header field.
	 * 
	 * @param extName
	 * @return attachment header string (NON-NLS)
	 */
	protected String getAttachmentHeaderField(String extName) {
		// The name is inserted unchanged. For example, extName "sales" gives: attachment;
		// filename="sales.zip".
		return String.format("attachment; filename=\"%1$s.zip\"", extName); //$NON-NLS-1$
	}

	/**
	 * Get extension utilities singleton.
	 * 
	 * @return extension utilities instance.
	 */
	protected ExtensionUtils getExtensionUtils() {
		return ExtensionUtils.getInstance();
	}
	/**
	 * Create an instance of the cache control option.
	 * 
	 * @return CacheControl instance.
	 */
	protected CacheControl createCacheControl() {
		CacheControl cc = new CacheControl();

		// Private keeps shared caches from storing the response. Must-revalidate forces stale
		// copies to be rechecked with ETag or Last-Modified before reuse.
		cc.setPrivate(true);
		cc.setMustRevalidate(true);
		// The JAX-RS default is true. Setting false drops the no-transform directive.
		cc.setNoTransform(false);

		return cc;
	}
	
	/**
	 * Get the method level rest request.
	 * @return
	 */
	protected Request getRESTRequest() {
		return rsRequest;
	}
}
