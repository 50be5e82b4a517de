/*
 * Supplies the ext context part, whose content comes through getExtensions, while getValue returns
 * null. Outside factory mode both the extensions object and the etag are null. In factory mode an
 * empty JSON object is returned, with an etag fixed to the hash of the literal factoryMode, which
 * is identical for every factory-mode request.
 */
package com.ibm.ca.glass.spi.providers;

import com.ibm.ba.glass.api.BaseContextPart;
import com.ibm.ba.glass.api.ContextPart;
import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.spi.PerspectiveContextPartProvider;
import com.ibm.bi.json.JsonObject;

import javax.enterprise.context.RequestScoped;

@RequestScoped
public class ExtensionsContextPartProvider implements PerspectiveContextPartProvider {
    
    public ExtensionsContextPartProvider() {
    }
    
    @Override
    public ContextPart create(final RequestInfo requestInfo) {
        final JsonObject extensions = getExtensions(requestInfo);
        // Both values are computed once here and captured by the anonymous part, so later calls on
        // it return the same objects.
        final String etag = getEtag(requestInfo);
        return new BaseContextPart() {
            @Override
            public JsonObject getExtensions(){
                return extensions;
            }
                
            public String getName() {
                return "ext";
            }
            
            public JsonObject getValue() {
                return null;
            }

            @Override
            public String getEtagHash() {
                return etag;
            }
            
        };
    }

    private JsonObject getExtensions(final RequestInfo requestInfo) {
        // In factory mode an empty extensions object is supplied.
        return requestInfo.isFactoryMode() ? new JsonObject() : null;
    }

    private String getEtag(final RequestInfo requestInfo) {
        // In factory mode a fixed etag is used.
        return requestInfo.isFactoryMode() ? String.valueOf("factoryMode".hashCode()) : null;
    }

}
