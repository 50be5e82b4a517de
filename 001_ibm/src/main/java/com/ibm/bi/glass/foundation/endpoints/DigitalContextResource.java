/*
 * Handles POST, GET and DELETE on /digitalcontext. POST asks the injected service for the user's
 * entitlements and, when the feature flag is on, returns them with a dco cookie. That cookie holds
 * an HMAC token over the cam_passport cookie value followed by the JSON text, then "_json_", then
 * the JSON, all URL encoded. GET splits that cookie, rebuilds the same passport-plus-JSON bytes,
 * verifies the token and returns a reduced JSON, or 404 otherwise. DELETE answers with a zero
 * max-age copy of the cookie. All three find cookies through getCookieByName on the per-request
 * servlet request.
 */
package com.ibm.bi.glass.foundation.endpoints;

import com.ibm.bi.config.ConfigurationPropertyFactory;
import com.ibm.bi.glass.services.DigitalContextService;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.platform.commons.crypto.CAMCryptoException;
import com.ibm.bi.platform.commons.crypto.JCAMCrypto;
import com.ibm.bi.platform.commons.crypto.internal.session.HMACSession;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This endpoint responds to a request to calculate the users entitlements and return them to the
 * browser as a signed json object.
 */
@Path("/digitalcontext")
public class DigitalContextResource {
	private static final Logger LOGGER = LoggerFactory.getLogger(DigitalContextResource.class);

	public static final String DCO_STRING = "dco";
	public static final String CAM_PASSPORT_STRING = "cam_passport";
	/**
	 * One shared static instance, returned as the body of every POST that does not end with a
	 * signed cookie.
	 */
	private final static JsonObject DISABLED_JSON_OBJECT= new JsonObject().set("enabled", false);
	private DigitalContextService dcs;

	@Context
	protected HttpServletRequest httpServletRequest;
	@Context
	protected HttpServletResponse httpServletResponse;

	/**
	 * Instantiate a DigitalContextService.
	 * @param service used to call subscription and entitlement services.
	 */
	@Inject
	public void setDigitalContextService(DigitalContextService service) {
		this.dcs = service;
	}

	/**
	 * Inspect a user's subscription and calculate entitlements given their session information.
	 * @return a JsonObject that has information about the user's entitlements and subscription.
	 * @return or JsonObject that has a single field of {"enabled" : false}
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response getEntitlements() {
		JsonObject json = new JsonObject();
		
		//only get subscriptions and entitlements cookie if enabled
		if(isDigitalContextEnabled()) {
			// A null result skips signing and falls through to the disabled response below.
			json = dcs.getEntitlements(this.getHttpServletRequest());
			if(json != null) {
				// The passport is required because its value is part of the signed bytes and its
				// domain becomes the dco cookie's domain.
				Cookie camPassport = getCookieByName(CAM_PASSPORT_STRING);
				if(camPassport != null)
				{
					try {
						LOGGER.debug("glass digitalcontext enabled and creating HMAC Session");
						HMACSession hmacSession = JCAMCrypto.createHMACSession();

						// The signed bytes are the passport value directly followed by
						// json.toString(), which is the same order isValidDCO rebuilds when
						// verifying.
						final String hmacToken = hmacSession.protectData(buildMashedTogetherCamPassportAndJson(camPassport.getValue(), json.toString()));

						//the cookie value is URL encoded, which replaces spaces with the + symbol
						String dcoCookieValue = hmacToken + "_json_" + json.toString();

						// Path /bi and the passport's domain must match what deleteDCOCookie sends
						// for the browser to replace it; max age -1 leaves it a session cookie,
						// and secure is false.
						NewCookie dcoCookie = new NewCookie( DCO_STRING, URLEncoder.encode(dcoCookieValue, "UTF-8"), "/bi", camPassport.getDomain(), null, -1, false );
						LOGGER.debug("glass digitalcontext hmac token created with json " + json.toString());

						return Response.ok(json, MediaType.APPLICATION_JSON).cookie( dcoCookie ).build();
					} catch (IOException e) {
						LOGGER.error("glass digitalcontext failed to build a secret string and encode the dco cookie", e);
					} catch (CAMCryptoException e) {
						LOGGER.error("glass digitalcontext failed protect entitlement json and create an HMACToken", e);
					}
				} else {
					LOGGER.error("glass digitalcontext failed to get entitlement because camPassport is null");
				}
			} else {
				LOGGER.error("glass digitalcontext returned null entitlement");
			}
		} 
		
		// Reached on every path that did not return above, including a null entitlement, a missing
		// passport and signing or encoding errors, so all of them answer {"enabled": false}.
		LOGGER.error("glass digitalcontext not configured to be enabled");
		json = DISABLED_JSON_OBJECT;
		return Response.ok(json, MediaType.APPLICATION_JSON).build();
	}

	//verifies that the Digital Context Object has a valid hmacToken
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response isValidDCO() {
		JsonObject json = new JsonObject();
		//check that dco cookie is not null
		//check that json isValid
		//check that hmac token isTrusted
		Cookie dcoCookie = getCookieByName( DCO_STRING );
		if( dcoCookie == null ) {
			LOGGER.error("glass digital context dco cookie is not set");
		} else {
			String cookieValue;
			try {
				// Reverses the URLEncoder step from POST, turning "+" back into spaces before
				// splitting.
				cookieValue = URLDecoder.decode(dcoCookie.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOGGER.error("glass digitalcontext failed to decode dco cookie", e);
				return Response.status(404).build();
			}

			// Without a passport cookie the token cannot be rebuilt, so the request ends in 404.
			Cookie camPassportCookie = getCookieByName(CAM_PASSPORT_STRING);
			String camPassport = camPassportCookie != null ? camPassportCookie.getValue() : null;
			if (cookieValue != null && camPassport != null) {

				//array length should be 2
				String[] cookieSplits = cookieValue.split("_json_");
				// Exactly two parts are needed; for "abc_json_{...}" the parts are "abc" and
				// "{...}", while JSON text that itself contained "_json_" would give three parts
				// and end in 404.
				if (cookieSplits.length == 2) {
					String hmacToken = cookieSplits[0];
					
					try {
						json = JsonObject.parseString(cookieSplits[1], true);
						// The string is rebuilt from the parsed JSON's toString, so verification
						// succeeds only when that round trip gives back the text that was signed.
						String camPassportAndJsonString = camPassport + json.toString();
		

						HMACSession hmacSession = JCAMCrypto.createHMACSession();
						LOGGER.debug("glass digitalcontext verifying with recreated hmacToken");
						boolean isTrusted = hmacSession.verifyData(camPassportAndJsonString.getBytes(), hmacToken);
						LOGGER.debug("glass digitalcontext verified data and found that hmactoken is " + isTrusted);

						// An untrusted token gets the same 404 as a missing or malformed cookie.
						return isTrusted ? Response.ok(this.buildSimpleJsonResponse(json), MediaType.APPLICATION_JSON).build()
								: Response.status(404).build();

					} catch (IOException e) {
						LOGGER.error("glass digitalcontext failed to parse entitlement json", e);
					} catch (CAMCryptoException e) {
						LOGGER.error("glass digitalcontext unable to properly validate the signed dco cookie", e);
					}
				}
			}
		}
		return Response.status(404).build();
	}

	// Delete digital context cookie
	@javax.ws.rs.DELETE
	public Response deleteDCOCookie() {
		Cookie currentDCO = getCookieByName( DCO_STRING );
		if(currentDCO != null) {
			//set expires in the Max-Age parameter to 0
			currentDCO.setMaxAge(0);
			Cookie camPassport = getCookieByName(CAM_PASSPORT_STRING);
			// Same name and value, path /bi and the passport's domain when present, with max age 0
			// so the browser drops the stored cookie.
			NewCookie deletedDCO = new NewCookie(currentDCO.getName(), currentDCO.getValue(),
				"/bi", camPassport != null ? camPassport.getDomain() : null, null, 0, false);

			return Response.ok("OK").cookie(deletedDCO).build();
		} else {
			return Response.ok("OK - No valid session dco found").build();
		}
	}

	/**
	 * Returns the first cookie with that name, or null when the request has no cookies or none
	 * match.
	 */
	private Cookie getCookieByName(String cookieName) {
		Cookie cookie = null;

		// Fetch all cookies from the request
		Cookie[] cookies = this.getHttpServletRequest().getCookies();
		if (cookies != null && cookies.length > 0) {
			final List<Cookie> filteredCookiesByName = Arrays.asList(cookies).stream().filter(c -> c.getName().equals(cookieName)).collect(Collectors.toList());
			if (!filteredCookiesByName.isEmpty()) {
				cookie = filteredCookiesByName.get(0);
			}
		}
		return cookie;
	}

	private JsonObject buildSimpleJsonResponse(JsonObject psnJson) {
		
		JsonObject simpleJson = new JsonObject();
		
		// The four id fields are copied when present; entitled_parts is excluded by the check
		// below and only contributes a type.
		String[] simpleSchemaList = {"tenant_id","user_id","account_id","subscription_id", "entitled_parts"};
		
		for (String key : simpleSchemaList) {
			if(psnJson.containsKey(key) && key != "entitled_parts") {
				simpleJson.put(key, psnJson.get(key));
			}
		}

		JsonArray partsArray = psnJson.getArray("entitled_parts");
		
		// Use the type of the first entitled part
		if(partsArray.size() > 0) {
			// For entitled_parts [{"type":"a"},{"type":"b"}] the result gets type "a".
			simpleJson.set("type", partsArray.getObject(0).get("type"));    
		}
		
		return simpleJson;        
	}

	/**
	 * Null or empty input throws IOException, which getEntitlements catches, so POST falls through
	 * to the disabled response.
	 */
	private byte[] buildMashedTogetherCamPassportAndJson(String camPassport, String json) throws IOException {
		if (camPassport != null && json != null && !camPassport.isEmpty() && !json.isEmpty()) {
			String secretString = camPassport + json;
			return secretString.getBytes();
		}
		throw new IOException("glass digitalcontext failed to create a hmac session secret key");
	}

	protected HttpServletRequest getHttpServletRequest() {
		return httpServletRequest;
	}

	protected HttpServletResponse getHttpServletResponse() {
		return httpServletResponse;
	}
	
	public Boolean isDigitalContextEnabled() {
		// Reads Glass.digitalContextEnabled and treats it as false when it is not set.
		return ConfigurationPropertyFactory.getInstance().getBooleanProperty("Glass.digitalContextEnabled", false).get();
	}

}
