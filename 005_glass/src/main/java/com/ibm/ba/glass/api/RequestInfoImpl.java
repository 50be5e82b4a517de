/*
 * Request-scoped bean that exposes the servlet request, the perspectiveId path parameter, and a
 * factory-mode flag. The flag is computed once after injection.
 */
package com.ibm.ba.glass.api;

import javax.annotation.PostConstruct;
import javax.enterprise.context.RequestScoped;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

/**
 * A {@link RequestScoped} that hold information on the resource requested.
 */
@RequestScoped
public class RequestInfoImpl implements RequestInfo {
  private boolean factoryMode = false;
  @Context HttpServletRequest request;
  /**
   * Filled by JAX-RS from the path; it is null when the matched path has no such segment.
   */
  @PathParam("perspectiveId") String perspectiveId;

  @PostConstruct
  void postConstruct() {
    // True when either the header or the query parameter equals "true", ignoring case. An absent
    // value parses as false.
    factoryMode = Boolean.parseBoolean(request.getHeader("X_BI_UI_FACTORYMODE"))
        || Boolean.parseBoolean(request.getParameter("factoryMode"));
  }

  @Override
  public HttpServletRequest getRequest() {
    return request;
  }

  @Override
  public boolean isFactoryMode() {
    return factoryMode;
  }

  @Override
  public String getPerspectiveId() {
    return perspectiveId;
  }
}
