/*
 * Uses the item name itself as the key and ignores the request, so every request shares one cache
 * entry per item.
 */
package com.ibm.ba.glass.cache;

import com.ibm.ba.glass.annotations.Cache;

import javax.servlet.http.HttpServletRequest;

@Cache("Glass")
public class GlassCacheKeyGenerator
  implements CacheKeyGenerator
{
  public String getCacheKey(String cacheItemName, HttpServletRequest httpServletRequest)
  {
    return cacheItemName;
  }
}
