package com.ibm.bi.extension.thread;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request of work that no user asked for (startup, background synchronisation): it carries no
 * cookies, headers, parameters or session, so nothing of a user is passed on; used with
 * {@link TrustedContext}.
 */
public class TrustedHttpServletRequest extends HttpServletRequestWrapper
{
  private static final HttpServletRequest EMPTY = (HttpServletRequest) Proxy.newProxyInstance(
      HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
      (proxy, method, args) -> {
        Class<?> type = method.getReturnType();
        if (type == Enumeration.class)
          return Collections.emptyEnumeration();
        if (type == boolean.class)
          return false;
        if (type == int.class || type == long.class)
          return type == int.class ? (Object) (-1) : (Object) (-1L);
        return null;
      });

  public TrustedHttpServletRequest()
  {
    super(EMPTY);
  }
}
