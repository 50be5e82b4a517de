/*
 * Carries a keyed, localizable message about bad user input and renders it as the JSON error
 * layout that the exception mapper returns with a 400. The constructors wrap a message key and an
 * optional argument in a Message. toMap builds the outer "errors" list, and thisToMap fills its
 * single entry from the error code, the localized message and the cause.
 */
package com.ibm.ba.glass.exception;

import com.ibm.ba.glass.utils.GlassCommonMessageKeys;
import com.ibm.bi.platform.commons.messages.CommonsException;
import com.ibm.bi.platform.commons.messages.IMessageKey;
import com.ibm.bi.platform.commons.messages.Message;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * Indicates an error in the user input.
 * 
 *
 */
public class InvalidInputException extends CommonsException {

	private static final long serialVersionUID = 1L;
	
	public InvalidInputException(IMessageKey.Param0 key, Throwable cause) {
		super(cause, new Message(key));
	}
	
	public InvalidInputException(IMessageKey.Param1 key, String arg1){
		super(new Message(key, arg1));
	}
	
	public InvalidInputException (IMessageKey.Param1 key, String arg1, Throwable cause) {
		super(cause, new Message(key, arg1));
	}
	
	public InvalidInputException(Throwable cause) {
		// With only a cause, the message key defaults to INTERNAL_ERROR through the Param0
		// constructor.
		this(GlassCommonMessageKeys.INTERNAL_ERROR, cause);
	}

	/**
	 * Returns the cause's message, which may itself be null, or an empty string when there is no
	 * cause.
	 */
	public String getDetails(){
		Throwable cause = getCause();
		if ( cause != null )
			return cause.getMessage();
		return "";
	}
    
    /**
     * Error supported layout for REST web service calls
     * @param locale the client request locale
     * @return Returns the error response in one map node called "errors".
     */
    public Map<String, Object> toMap(Locale locale){
    	LinkedList<Map<String, Object>> errors = new LinkedList<Map<String,Object>>();
    	errors.add(thisToMap(locale));

    	Map<String, Object> propMap = new HashMap<String, Object>();
    	propMap.put("errors", errors);
    	return propMap;
    }
    
    private Map<String, Object> thisToMap(Locale locale){
    	String errorCode = getErrorCode();
    	String localizedMessage = getLocalizedMessage(locale);
    	
    	// Removes every occurrence of the error code from the localized text and trims the result,
    	// so the message field does not repeat the code field. replaceAll treats the code as a
    	// regular expression. For example, code "E1" and text "E1 Bad value" give "Bad value".
    	if ( errorCode != null && localizedMessage != null )
    		localizedMessage = localizedMessage.replaceAll(errorCode, "").trim();
    	
    	Map<String, Object> prop = new HashMap<String, Object>();
    	prop.put("code", errorCode);
    	prop.put("message", localizedMessage);
    	prop.put("level", "error");
    	prop.put("description", "");
    	prop.put("more_info", "");
    	prop.put("details", getDetails());
    	return prop;
    }

}
