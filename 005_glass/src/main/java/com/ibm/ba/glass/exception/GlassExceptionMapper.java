/*
 * Turns any exception thrown out of a JAX-RS resource into an HTTP response, checking the
 * exception type in a fixed order. Invalid input becomes a 400 with a JSON error body, a missing
 * resource becomes a 404, and framework web exceptions keep their own response. Everything else
 * becomes a 500. The injected request supplies the client locale used to localize the error
 * message.
 */
package com.ibm.ba.glass.exception;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic exception mapper
 */
@Provider
public class GlassExceptionMapper implements ExceptionMapper<Exception> {

  /**
   * Injected by JAX-RS. toResponse treats a null request as absent and falls back to the JVM
   * default locale.
   */
  @Context
  protected HttpServletRequest request;
  
  private static final Logger LOGGER = LoggerFactory.getLogger(GlassExceptionMapper.class);

  @Override
  public Response toResponse(Exception cause) {
    if ( cause instanceof InvalidInputException ){
      InvalidInputException in = (InvalidInputException) cause;
      // The body is the {"errors":[...]} map built by InvalidInputException.toMap, localized to
      // the request locale.
      Map<String, Object> propMap = in.toMap((request==null) ? Locale.getDefault() : request.getLocale());
      Response response = Response.status(Response.Status.BAD_REQUEST.getStatusCode()).entity(propMap)
    		  						  .type("application/json")
    		  						  .build();
      LOGGER.error(cause.getMessage(), cause);
      return response;
    } else if ( cause instanceof ResourceNotFoundException ){
      LOGGER.error(cause.getMessage(), cause);
      // This 404 carries no entity and no content type.
      return Response.status(Response.Status.NOT_FOUND.getStatusCode()).build();
    } else if ( cause instanceof WebApplicationException ){
      // Framework HTTP exceptions keep the response and status they carry.
      return ((WebApplicationException) cause).getResponse();
    } else {
      // Every other exception becomes a 500 with a JSON content
      // type but no entity.
      LOGGER.error(cause.getMessage(), cause);
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())
                     .type("application/json").build();
    }
  }
  
}
