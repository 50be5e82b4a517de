package com.ibm.ba.glass.cache;

import com.ibm.ba.glass.utils.ESException;

import javax.servlet.http.HttpServletRequest;

/**
 * Produces the key under which a named item is cached; the key may depend on the HTTP request.
 */
public abstract interface CacheKeyGenerator
{
  public abstract String getCacheKey(String cacheItemName, HttpServletRequest request)
    throws ESException;
}
