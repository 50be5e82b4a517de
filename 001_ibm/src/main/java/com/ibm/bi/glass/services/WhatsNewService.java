package com.ibm.bi.glass.services;

import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.bi.glass.foundation.utils.GlassCommonMessageKeys;
import com.ibm.bi.platform.commons.messages.IMessageKey;
import com.ibm.bi.platform.commons.messages.Message;
import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.rest.RESTClientFactory;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request-scoped: each message probes its help page over HTTP first, so every call costs at least
 * one round trip and depends on the page being reachable.
 */
@RequestScoped
public class WhatsNewService {

	/**
	 * Used as the scope and ID suffix of the global message; getAction maps it to "home" for the
	 * action ID and the learning panel value.
	 */
	public static final String GLOBAL_SCOPE = "__global__";
	public static final String GLOBAL_PERSPECTIVE ="home";
	
	private static final String FIRST_HALF_URL ="https://www.ibm.com/support/knowledgecenter/";
	private static final String SECOND_HALF_URL = "/SSEP7J_11.1.0/com.ibm.swg.ba.norbevia.ca_new.doc/c_ca_nf_";
	/**
	 * Shared by both URLs and every message ID, so changing it changes all IDs as well as the
	 * pages probed.
	 */
	private static final String VERSION = "11_1_7";
	private static final String FILE_TYPE = ".html";
	private static final String CONTAINER ="_container";
	
	/**
	 * Maps a scope to its page name. Scopes not listed here, "notebook" included, are URL-encoded
	 * and used as the page name as they stand.
	 */
	@SuppressWarnings("serial")
	private static final HashMap<String, String> PERSPECTIVE_MAP = new HashMap<String, String>(){{
		put("authoring", "reporting");
		put("explore", "explorations");
		put("dashboard", "dashboards");
		put("story", "stories");
		put("home", "getstarted");
		put("ca-modeller", "modeling");
	}};
	
	/**
	 * Scopes without an entry get WHATS_NEW_TEXT_DEFAULT, but only when their page answers 200.
	 */
	@SuppressWarnings("serial")
	private static final HashMap<String, IMessageKey.Param0> TRANSLATION_MAP = new HashMap<String, IMessageKey.Param0>(){{
		put("authoring", GlassCommonMessageKeys.WHATS_NEW_TEXT_AUTHORING);
		put("explore", GlassCommonMessageKeys.WHATS_NEW_TEXT_EXPLORE);
		put("dashboard", GlassCommonMessageKeys.WHATS_NEW_TEXT_DASHBOARD);
		put("story", GlassCommonMessageKeys.WHATS_NEW_TEXT_STORY);
		put("home", GlassCommonMessageKeys.WHATS_NEW_TEXT_HOME);
		put("ca-modeller", GlassCommonMessageKeys.WHATS_NEW_TEXT_CA_MODELLER);
		put("notebook", GlassCommonMessageKeys.WHATS_NEW_TEXT_NOTEBOOK);
	}};

	private static final Logger LOGGER = LoggerFactory.getLogger(WhatsNewService.class);
	
	@Inject
	private RequestInfo requestInfo;
		
	/**
	 * Get the global message.
	 * URL is validated and then a message object is created using the default messages.
	 * An array is returned containing this message.
	 *
	 * @return array of messages containing the global message
	 */
	public JSONArray getGlobalMessages() {
		
		JSONArray messages = new JSONArray();

		String globalURL = getGlobalMessageURL();
		// If the page does not answer 200, the result is an empty array, not an error.
		if (isURLValid(globalURL)) {
			
			Message rawMessageText = GlassCommonMessageKeys.WHATS_NEW_TEXT_GLOBAL.buildMessage();
			JSONObject globalMessage = getMessage(globalURL, rawMessageText, GLOBAL_SCOPE);
			messages.add(globalMessage);
			
		}

		return messages;
	}

	// Helpers for getGlobalMessages

	private String getGlobalMessageURL () {		
		//URL of the form: https://www.ibm.com/support/knowledgecenter/<language>/SSEP7J_11.1.0/com.ibm.swg.ba.norbevia.ca_new.doc/c_ca_nf_11_1_7_container.html
		return  FIRST_HALF_URL + getLanguageTag() + SECOND_HALF_URL  + VERSION + CONTAINER + FILE_TYPE;
	}


	
    /**
     * Get a perspective message for the given scope.
     * Obtains a perspective message and returns it in an array of existed.
     * 
     * The returned array will contain no or one message (depending on if a perspective message
     * was found for the given scope).
     *
     * @param scope given the perspective to return a message for. 
     *  
     * @return perspective message
     * 
     * @see #getPerspectiveMessage(String)
     */
    public JSONArray getPerspectiveMessages(String scope) {

    	// Null means the page for this scope did not answer 200.
    	JSONObject message = getPerspectiveMessage(scope);
    	JSONArray result = new JSONArray();
    	if(message != null) {
    		result.add(message);
    	}

    	return result;
    }

	// Helpers for getPerspectiveMessages

    /**
     * Get a perspective message for the given scope.
     * The perspective is used to build a URL which is tested for validity.
     * If the URL is valid, a default message for the perspective is also returned along with the scope 
     * {@link #getMessage(String, Message, String)}
     *
     * @param scope given the perspective to return a message for. 
     *  
     * @return perspective message
     *  
     * @see #getMessage(String, Message, String) 
     */
    private JSONObject getPerspectiveMessage(String scope) {
    	String url = getPerspectiveURL(scope);
    	if(isURLValid(url)) {
    		IMessageKey.Param0 messageKey = TRANSLATION_MAP.get(scope);
    		if(messageKey == null){
    			messageKey = GlassCommonMessageKeys.WHATS_NEW_TEXT_DEFAULT;
    		}
    		Message rawMessageText = messageKey.buildMessage();
    		return getMessage(url, rawMessageText, scope);
    	}
    	
    	return null;
    }
    
    /**
     * Builds the perspective URL.
     * A perspective may have a listed mapping in PERSPECTIVE_MAP but otherwise
     * will be used in a URL after it has been URL encoded.
     *
     * @param scope given the perspective to build a URL for. 
     *  
     * @return URL for a given perspective.
     */
    
    private String getPerspectiveURL(String scope) {
    	if((PERSPECTIVE_MAP.containsKey(scope))){
			scope = PERSPECTIVE_MAP.get(scope);
		}else {
			try {
				scope = URLEncoder.encode(scope, StandardCharsets.UTF_8.toString());
			} catch (Exception error){
				// If encoding throws, the scope goes into the URL unencoded.
				LOGGER.debug("Unable to URL encode scope");
			}
		}
    	return FIRST_HALF_URL + getLanguageTag() + SECOND_HALF_URL + VERSION + "_" + scope + FILE_TYPE;
    }
	
    // Common helpers
     
    /**
     * Tests validity for a URL.
     * Requests the given URL, a 200 status code means it is a valid URL.
     * 
     * @param url the URL to check.
     * 
	 * @return whether a URL is valid or not.
     */
    private boolean isURLValid(String url){
		try (RESTClient client = RESTClientFactory.getInstance().getClient(requestInfo.getRequest())) {
			// The query is added only for the probe; the URL stored in the message lacks it.
			String urlToTest = url + "?view=embed";
			int status = client.getResource(urlToTest);
			// Any other status, redirects included, counts as invalid. Exceptions also yield false
			// and are logged only at debug.
			return status == 200;
		} catch (Exception e) {
			LOGGER.debug("Error validating WhatsNew URL", e);
		}
		return false;
	}

    
	/**
	 * Creates an object to represent a Message in the client.
	 * 
	 * @param url 
	 * @param rawMessageText message key
	 * @param scope which page on knowledge centre to navigate too.
	 * @return a message object to return to client.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject getMessage (String url, Message rawMessageText, String scope){

		String messageText = getLocalizedMessageText(rawMessageText);

		JSONObject result = new JSONObject();
		try {
			// If a put throws, the object is still returned, holding only the fields put before
			// the failure.
			result.put("id", getID(scope));
			result.put("scope", scope);
			result.put("message", messageText);
			result.put("title", getTitle());
			result.put("action",  getAction(url, scope));
		} catch (JSONException err) {
			LOGGER.error("Error creating message");
		}
		
		return result;
	}
	
	// Properties of a message
	
	/**
	 * Each message must have a valid ID.
	 * @param scope belonging to a message.
	 * @return the ID for a message.
	 * 
	 * @see #getMessage(String, Message, String)
	 */
	private String getID(String scope) {
		// Example: "dashboard" gives "wns-11_1_7-dashboard"; the global message gives
		// "wns-11_1_7-__global__".
		return "wns-" + VERSION + "-" + scope;
	}
	
	/**
	 * Each message must have a valid title.
	 * @return the title for a message.
	 * 
	 * @see #getMessage(String, Message, String)
	 */
	private String getTitle() {
		Message titleMessage = GlassCommonMessageKeys.WHATS_NEW_TITLE.buildMessage();
		return getLocalizedMessageText(titleMessage);
	}
	
	/**
	 * Each message must have a valid action.
	 * 
	 * @param url 
	 * @param scope is used as the id of action and the value parameter of passed to the learning panel.
	 * 
	 * @return the action for a message.
	 */
	
	@SuppressWarnings("unchecked")
	private JSONObject getAction (String url, String scope) throws JSONException {
		JSONObject action = new JSONObject();

		// Label
		Message urlLabelMessage = GlassCommonMessageKeys.WHATS_NEW_URL_LABEL.buildMessage();
		String label = getLocalizedMessageText(urlLabelMessage);
		action.put("label", label);

		// Action Id
		action.put("actionId", "common.LearningPanelExtension.openLearningPanelAction");

		// Action Params
		JSONObject actionParams = new JSONObject();
		actionParams.put("name", "whats_new");
		// The global message opens the learning panel on "home".
		if (scope.equals(GLOBAL_SCOPE)){
			action.put("id", "home");
			actionParams.put("value", "home");
		}else {
			action.put("id", scope);
			actionParams.put("value", scope);
		}

		action.put("actionContext", actionParams);
		return action;
	}

	// Helpers 

    private String getLocalizedMessageText(Message message){
    	// Texts come in the request locale, but URLs use only its language.
    	Locale locale = requestInfo.getRequest().getLocale();    		
		return message.getLocalizedMessage(locale);
    }
	
	private String getLanguageTag() {
		// Only the language is kept, so "fr_CA" gives "fr" and the region is dropped from the URL.
		return requestInfo.getRequest().getLocale().getLanguage();
	}

}
