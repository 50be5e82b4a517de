/*
 * Rewrites strings that contain the CDN_COMPONENT token, using a regex and a replacement read from
 * the context's "cdn" part. The resolve method decides whether a rewrite applies, and doReplace
 * performs it. Compiled patterns are kept in a map shared across calls.
 */
package com.ibm.ba.glass.api;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.bi.json.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

@Managed
public class CDNPathResolver {
   
   /**
    * Compiled patterns keyed by their regex text, so each distinct regex is compiled only once.
    */
   private Map<String,Pattern> patternMap = new HashMap<String,Pattern>();
   
   public String resolve(String value, PerspectiveContext context) {
      
      // The string comes back unchanged when it is null, lacks the token, or the context has no
      // cdn part holding both keys.
      if( value!=null && value.contains(Constants.TOKEN_CDN_COMPONENT) ) {
         JsonObject cdnCtx = context.getAdditionalContext(Constants.CONTEXT_CDN);
         if(cdnCtx!=null) {
            String regex = cdnCtx.getString(Constants.KEY_CDN_REGEX);
            String replacement = cdnCtx.getString(Constants.KEY_CDN_REPLACEMENT);
            if(regex!=null && replacement!=null) {
               return doReplace(value, regex, replacement);
            }
         }
      }
      return value;
   }
   
   protected String doReplace(String s, String regex, String replacement) {
      Pattern p = patternMap.get(regex);
      if(p==null) {
         p = Pattern.compile(regex);
         patternMap.put(regex, p);
      }
      // replaceAll rewrites every match of the regex in the whole string, not just the token
      // itself.
      return p.matcher(s).replaceAll(replacement);
   }

}
