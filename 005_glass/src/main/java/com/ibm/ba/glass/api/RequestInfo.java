package com.ibm.ba.glass.api;

import javax.servlet.http.HttpServletRequest;

/**
 * A {@link RequestScoped} bean for information on the resource request.
 */
public interface RequestInfo {

  /**
   * The {@link HttpServletRequest} if served over HTTP.
   */
  HttpServletRequest getRequest();

  /**
   * <code>true</code> if glass is servicing requests in factory mode.
   */
  boolean isFactoryMode();

  /**
   * The perspective id associated with the request.
   */
  String getPerspectiveId();

}
