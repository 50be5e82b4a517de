/*
 * Groups the handlers of one resource template by request type and delegates path matching to that
 * template. Each request type maps to at most one BindDescriptor: adding again replaces the
 * earlier one, and get returns null for an unregistered type. The concurrent map lets lookups run
 * while bindings are added.
 */
package com.ibm.norbevia.rs.resource;

import com.ibm.norbevia.rs.core.RequestType;
import com.ibm.norbevia.rs.path.RequestPath;
import com.ibm.norbevia.rs.path.ResourceMatcher;
import com.ibm.norbevia.rs.path.Template;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceBinder {
    private final Template resourceTemplate;
    private final Map<RequestType, BindDescriptor> bindingMap;

    public ResourceBinder(Template resourceTemplate){
        this.resourceTemplate = resourceTemplate;
        this.bindingMap = new ConcurrentHashMap<RequestType, BindDescriptor>(RequestType.values().length);
    }
    
    public void add(RequestType requestType, BindDescriptor descriptor) {
        this.bindingMap.put(requestType, descriptor);
    }
    
    public BindDescriptor get(RequestType requestType) {
        return this.bindingMap.get(requestType);
    }

    public ResourceMatcher getMatcher(RequestPath resourcePath) {
        return resourceTemplate.getMatcher(resourcePath);
    }
}
