/*
 * Turns one handler parameter's annotations into a descriptor. It scans them for a binding kind
 * and name, a DefaultValue string and an Encoded flag, then picks a value parser for the parameter
 * class and parses the default with it. It returns null when no binding annotation is present,
 * which tells the caller to leave that argument unbound.
 */
package com.ibm.norbevia.rs.resource;

import com.ibm.norbevia.rs.Context;
import com.ibm.norbevia.rs.CookieParameter;
import com.ibm.norbevia.rs.DefaultValue;
import com.ibm.norbevia.rs.Encoded;
import com.ibm.norbevia.rs.HeaderParameter;
import com.ibm.norbevia.rs.PathParameter;
import com.ibm.norbevia.rs.QueryParameter;

import java.lang.annotation.Annotation;

import javax.servlet.http.Cookie;

class ParameterDescriptorBuilder {
    
    /**
     * Context carries no name, so this fixed name lets a context parameter pass the non-null name
     * check.
     */
    private static final String CONTEXT_PARAM_NAME = "context";
    
    public static <T> ParameterDescriptor<T> build(int paramIdx,
            Class<T> parameterClazz, Annotation[] parameterAnnotations) {
        
        ParameterType parameterType = null;
        String annotatedName = null;
        String defaultValueString = null;
        boolean isDecodeEnabled = true;
        
        // If several binding annotations are present, the last one in the array sets both the type
        // and the name.
        for(Annotation annotation : parameterAnnotations) {
            if(annotation instanceof PathParameter){
                parameterType = ParameterType.PATH;
                annotatedName = ((PathParameter)annotation).value();
            }
            else if(annotation instanceof QueryParameter) {
                parameterType = ParameterType.QUERY;
                annotatedName = ((QueryParameter)annotation).value();
            }
            else if(annotation instanceof HeaderParameter) {
                parameterType = ParameterType.HEADER;
                annotatedName = ((HeaderParameter)annotation).value();
            }
            else if(annotation instanceof CookieParameter) {
                
                //Make sure we have a suitable type to bind to
                if(!parameterClazz.isAssignableFrom(Cookie.class)) {
                    // The check accepts Cookie itself or a supertype such as Object, since the
                    // cookie object is passed directly without parsing.
                    throw new RuntimeException("A cookie parameter annotation can only be " 
                            + "binded to a parameter of class " + Cookie.class);
                }
                
                parameterType = ParameterType.COOKIE;
                annotatedName = ((CookieParameter)annotation).value();
            }
            else if(annotation instanceof Context) {
                parameterType = ParameterType.CONTEXT;
                //we give a virtual name to the context parameter
                annotatedName = CONTEXT_PARAM_NAME;
            }
            
            else if(annotation instanceof DefaultValue) {
                defaultValueString = ((DefaultValue)annotation).value();
            }
            else if (annotation instanceof Encoded) {
                // Marks the raw value to be parsed without URI-decoding.
                isDecodeEnabled = false;
            }
        }
        
        // Both must be set, so DefaultValue or Encoded alone never produces a descriptor.
        if(parameterType != null && annotatedName != null) {
            
            //we have now the parser to handle the value of the parameter      
            ValueParser<T> valueParser = ParserBuilder.build(parameterClazz);
            
            //build the default value if needed
            T defaultValue = null;
            // The default is parsed once here, with the same parser used for request values. For
            // an int parameter, DefaultValue "5" becomes 5, while an unparsable default yields the
            // parser's fallback of 0.
            if(defaultValueString != null)
                defaultValue = valueParser.parse(defaultValueString);
            
            return new BaseParameterDescriptor<T>(paramIdx, annotatedName, parameterType, defaultValue, valueParser, isDecodeEnabled);
        }
            
        // Null means the parameter is left unbound.
        return null;
            
    }
    

}
