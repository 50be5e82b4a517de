/*
 * Binds one handler method to incoming requests. The constructor reads the method's Produces
 * annotation and builds a parameter descriptor for each bindable parameter. handleRequest then
 * gets a resource object from the provider, fills an argument array from path, query, header,
 * cookie and context sources, and invokes the method reflectively. Failures become a
 * WebApplicationException with internal server error status, except that one thrown by the handler
 * itself is rethrown unchanged.
 */
package com.ibm.norbevia.rs.resource;

import com.ibm.norbevia.rs.Produces;
import com.ibm.norbevia.rs.core.RequestContext;
import com.ibm.norbevia.rs.core.ResourceProvider;
import com.ibm.norbevia.rs.core.Status;
import com.ibm.norbevia.rs.core.WebApplicationException;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BindDescriptor {
    private final ResourceProvider<?> resourceProvider;
    private final Method handlerMethod;
    /**
     * Counts every handler parameter, annotated or not, so the argument array always matches the
     * method's arity.
     */
    private final int parameterNumber;
    private final List<ParameterDescriptor<?>> parameterDescriptors;
    /**
     * Holds the Produces value, or "text/plain" when the annotation is absent.
     */
    private final String producedType;
    
    public BindDescriptor(ResourceProvider<?> resourceProvider, Method handlerMethod) {
        
        this.handlerMethod = handlerMethod;
        this.resourceProvider = resourceProvider;
        
        Produces produces = handlerMethod.getAnnotation(Produces.class);
        if(produces != null)
            this.producedType = produces.value();
        else
            //TODO: support several produced types
            this.producedType = "text/plain";
        
        // Must be set before populateParameterDescriptors runs, because that loop and the list
        // capacity both use it.
        parameterNumber = handlerMethod.getParameterTypes().length;
        parameterDescriptors = new ArrayList<ParameterDescriptor<?>>(parameterNumber);
        
        populateParameterDescriptors();
    }
    
    private void populateParameterDescriptors() {
        Annotation[][] paramAnnotations = handlerMethod.getParameterAnnotations();
        Class<?>[] paramTypes = handlerMethod.getParameterTypes();
        
        for(int idx = 0; idx < parameterNumber; idx++) {
            ParameterDescriptor<?> paramDescriptor = 
                ParameterDescriptorBuilder.build(idx, paramTypes[idx], paramAnnotations[idx]);
            // The builder returns null for a parameter with no binding annotation. Such a
            // parameter is skipped and later receives null.
            if(paramDescriptor != null)
                this.parameterDescriptors.add(paramDescriptor);
        }
    }
    
    public Object handleRequest(Map<String,String> resourceParameterMap, RequestContext context) {
        // Called outside the try, so an exception from the provider propagates as is rather than
        // being wrapped as a server error.
        Object resource = resourceProvider.provide();
        
        try {
            Object[] parameters = getMethodParameters(resourceParameterMap, context);
            
            //we have a void
            if (void.class.equals(getReturnType())) {
                // A void handler yields null to the caller.
                handlerMethod.invoke(resource, parameters);
                return null;
            }
            
            return handlerMethod.invoke(resource, parameters);
        } 
        catch(InvocationTargetException e) {
            // A WebApplicationException thrown by the handler keeps its own status instead of
            // becoming a 500.
            if(e.getCause() instanceof WebApplicationException) 
                throw (WebApplicationException) e.getCause();
            
            if (e.getCause() != null){
                throw new WebApplicationException(e.getCause(), Status.INTERNAL_SERVER_ERROR);
            }
            // Reached only when the wrapped exception has no cause, so the wrapper itself is
            // passed on.
            throw new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR);
         }
        catch(Exception e) {
           // Catches reflection failures such as a wrong argument type, and runtime exceptions
           // raised while parsing parameters.
           throw new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR);
        }
    }
    
    public Class<?> getReturnType() {
        return this.handlerMethod.getReturnType();
    }
    
    public String getProducedMediaType() {
        return producedType;
    }

    private Object[] getMethodParameters(Map<String,String> parameterMap, RequestContext context){
        // Positions with no descriptor stay null. For a primitive parameter, that makes invoke
        // fail, and the generic catch reports it as a 500.
        Object[] parameterValues = new Object[this.parameterNumber];

        for(ParameterDescriptor<?> descriptor : this.parameterDescriptors) {
            String paramStringValue = null;
            Object value = null;
            
            switch(descriptor.getType()) {
                case PATH:
                    // Path values come from the caller's map, keyed by annotated name. A missing
                    // key gives null, which parseValue replaces with the parser default or the
                    // DefaultValue.
                    paramStringValue = parameterMap.get(descriptor.getAnnotatedName());
                    value = descriptor.parseValue(paramStringValue);
                    break;
                    
                case QUERY:
                    paramStringValue = context.getQueryParameters().get(descriptor.getAnnotatedName());
                    value = descriptor.parseValue(paramStringValue);
                    break;
                    
                case HEADER:
                    paramStringValue = context.getHeader(descriptor.getAnnotatedName());
                    value = descriptor.parseValue(paramStringValue);
                    break;
                    
                case COOKIE:
                    //passing the cookie object directly
                    value = context.getCookie(descriptor.getAnnotatedName());
                    break;
                    
                case CONTEXT:
                    // The request context itself is passed, whatever name the descriptor holds.
                    value = context;
                    break;
                    
                default:
                    //just ignore
                    break;
            }
            // Stores each value at the parameter's real index, so skipped parameters don't shift
            // later ones. For a handler (String a, @QueryParameter("q") int q), slot 1 gets q and
            // slot 0 stays null.
            parameterValues[descriptor.parameterIndex()] = value;
        }
        return parameterValues;
    }
}
