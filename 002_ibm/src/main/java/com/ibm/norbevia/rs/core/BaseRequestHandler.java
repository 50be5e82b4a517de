/*
 * Sends each request to the first registered resource binder whose template matches the path. It
 * then invokes the descriptor bound to the request's method and writes the result through the
 * serializer the module picks for the entity's class. Failures turn into ErrorResponse: an
 * unmatched path gets NOT_FOUND, and a matched path without that method gets NOT_IMPLEMENTED.
 * Other throwables get INTERNAL_SERVER_ERROR.
 */
package com.ibm.norbevia.rs.core;

import com.ibm.norbevia.rs.core.utils.LogUtils;
import com.ibm.norbevia.rs.path.BaseRequestPath;
import com.ibm.norbevia.rs.path.RequestPath;
import com.ibm.norbevia.rs.path.ResourceMatcher;
import com.ibm.norbevia.rs.resource.BindDescriptor;
import com.ibm.norbevia.rs.resource.ResourceBinder;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * {@link RequestHandler} implementation for handling incoming resource requests within Norbevia
 * Common Web Applications.
 */
class BaseRequestHandler implements RequestHandler {

	private final BaseWebApplicationModule module;

	BaseRequestHandler(BaseWebApplicationModule module) {
		this.module = module;
	}

	@Override
	public void handle(RequestContext context) {
		// This outer catch covers failures outside resource invocation, such as path matching or
		// writing a response, so a reply is still attempted.
		try {
			handleRequest(context);
		} catch (WebApplicationException wae) {
			logWebApplicationException(wae);
			respond(new ErrorResponse(wae, context.getLocale()), context);
		} catch (Throwable e) {
			logThrowable(e);
			respond(new ErrorResponse(new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR), context.getLocale()), context);
		}
	}

	private void handleRequest(RequestContext context) {
		// Strips the application root, with an optional leading slash and the slash after it.
		// Example: root "api" and path "/api/items/7" give "items/7". The root is spliced into the
		// pattern as regex text.
		String requestURI = context.getRequestURI().getPath().replaceFirst("[\\/]?" + module.getApplicationRoot() + "[\\/]", "");
		RequestPath requestPath = new BaseRequestPath(requestURI);

		logRequestURI(requestURI);

		Collection<ResourceBinder> binders = module.getResourceCollection();

		boolean hasMatchingResource = false;
		for (ResourceBinder resourceBinder : binders) {
			ResourceMatcher matcher = resourceBinder.getMatcher(requestPath);
			// Binders come from the module's ConcurrentHashMap values, so when several templates
			// match, the one tried first depends on map iteration order.
			hasMatchingResource = matcher.matches();

			if (!hasMatchingResource) {
				continue;
			}

			BindDescriptor matchingDescriptor = resourceBinder.get(context.getRequestType());
			if (matchingDescriptor != null) {
				Map<String, String> parameterMap = matcher.getParameterMap();
				handleRequest(context, matchingDescriptor, parameterMap);
			} else {
				WebApplicationException wae = new WebApplicationException(Status.NOT_IMPLEMENTED);
				ErrorResponse response = new ErrorResponse(wae, context.getLocale());
				respond(response, context);

				if (getLog().isDebugEnabled()) {
					getLog().debug(context.getRequestType() + " not supported for the request: " + requestURI);
				}
			}

			// The loop stops at the first matching path even when it lacks the request method, so
			// later binders are never tried.
			break;
		}

		// Still false here when no binder matched, including when none are registered.
		if (!hasMatchingResource) {
			WebApplicationException wae = new WebApplicationException(Status.NOT_FOUND);
			ErrorResponse response = new ErrorResponse(wae, context.getLocale());
			respond(response, context);

			if (getLog().isDebugEnabled()) {
				getLog().debug("No matching resource for: " + requestURI);
			}
		}
	}

	private void logRequestURI(String requestURI) {
		Log log = getLog();
		if (log.isDebugEnabled()) {
			log.debug("Requested URI: " + requestURI);
		}
	}

	private void handleRequest(RequestContext context, BindDescriptor matchingDescriptor, Map<String, String> parameterMap) {

		Response<?> response;
		try {
			// Branches on the declared return type. Void methods get ResponseBuilder.ok(),
			// Response types are passed through as returned, and any other value is wrapped with
			// the descriptor's produced media type.
			if (void.class.equals(matchingDescriptor.getReturnType())) {

				matchingDescriptor.handleRequest(parameterMap, context);
				response = ResponseBuilder.ok();

			} else if(Response.class.isAssignableFrom(matchingDescriptor.getReturnType())) {

				response = (Response) matchingDescriptor.handleRequest(parameterMap, context);

			} else {
				
				Object value = matchingDescriptor.handleRequest(parameterMap, context);
				response = ResponseBuilder.ok(value,matchingDescriptor.getProducedMediaType());
			}
		} catch (WebApplicationException e) {
			logWebApplicationException(e);
			response = new ErrorResponse(e, context.getLocale());
		} catch (Throwable e) {
			logThrowable(e);
			response = new ErrorResponse(new WebApplicationException(Status.INTERNAL_SERVER_ERROR), context.getLocale());
		}

		respond(response, context);

	}

	private void logWebApplicationException(WebApplicationException e) {
		LogUtils.logWebApplicationException(e, getLog());
	}

	private void logThrowable(Throwable e) {
		if (getLog().isErrorEnabled()) {
			getLog().error(e.getMessage(), e);
		}
	}

	private Log getLog() {
		return module.getLog();
	}

	private <T> void respond(Response<T> response, RequestContext context) {
		// getEntitySerializer returns the first registered factory whose key type accepts the
		// runtime entity class. Otherwise it falls back to an InputStream factory, then to
		// DefaultResponseContentFactory, so the unchecked cast relies on that choice.
		@SuppressWarnings("unchecked")
		ResponseContentFactory<T> serializer = (ResponseContentFactory<T>) module.getEntitySerializer(response.getEntityClass());
		ResponseContent content = serializer.create(response.getEntity());
		context.writeResponse(response, content);
	}
}
