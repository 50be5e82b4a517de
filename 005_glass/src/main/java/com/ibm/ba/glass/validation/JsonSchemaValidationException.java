/*
 * Checked exception for schema validation failures that can carry a cause, a message, or both.
 */
package com.ibm.ba.glass.validation;

public class JsonSchemaValidationException extends Exception {
    
    private static final long serialVersionUID = 4737484961186296081L;

    public JsonSchemaValidationException(Throwable ex) {
        super(ex);
    }
    
    public JsonSchemaValidationException(String msg) {
        super(msg);
    }
    
    public JsonSchemaValidationException(String msg, Throwable ex) {
        super(msg, ex);
    }
}
