package com.ibm.ba.vis.vgs.p2pd;

import com.norbevia.ccl4j.bibus.CAMCookie;
import com.norbevia.ccl4j.bibus.CAMCookieFactory;
import com.ibm.ba.vis.vgs.error.GalleryAPIErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;
import com.ibm.ba.vis.vgs.gallery.Passport;
import com.ibm.ba.vis.vgs.gallery.RequestContextHelper;
import com.ibm.norbevia.rs.core.RequestContext;

import javax.servlet.http.Cookie;

import org.apache.commons.lang.StringUtils;

public class PogoContextHelper implements RequestContextHelper {
	private static final String EMPTY_STRING = "";
	private static final String CAM_PASSPORT_COOKIE = "cam_passport";
	private static final String XSRF_TOKEN_COOKIE = "XSRF-TOKEN";
	private static final String XSRF_TOKEN_HEADER  = "X-XSRF-TOKEN";
	private static final String COOKIE_HEADER = "cookie";
	/**
	 * Checked unless the system property disableXSRFCheck is "true", in any case. It is read once
	 * at class load, so changing the property later has no effect.
	 */
	private static final boolean xsrfCheckEnabled = !Boolean.getBoolean("disableXSRFCheck");

	/**
	 * A missing or empty cam_passport cookie is rejected with insufficientAccessRights. The cookie
	 * and XSRF headers are copied as they are and may be null.
	 */
	public Passport getPassport(RequestContext context) {
		String encodedValue = EMPTY_STRING;
		String value = EMPTY_STRING;
			encodedValue = getCookieValue(context, CAM_PASSPORT_COOKIE);
			if (StringUtils.isNotEmpty(encodedValue)) {
				// Decodes the passport ID from the raw cookie value.
				value = getCAMPassportID(encodedValue);
				String cookies = context.getHeader(COOKIE_HEADER);
				String xsrfToken = context.getHeader(XSRF_TOKEN_HEADER);
				return new CamPassport(value, encodedValue, cookies, xsrfToken);
			} else {
				throw new GalleryServiceException(GalleryAPIErrorCode.insufficientAccessRights);
			}
	}

	/**
	 * Validates that an XSRF-TOKEN cookie exists and matches the XSRF token header provided.
	 * @throws GalleryServiceException if either the XSRF-TOKEN cookie does not exist or 
	 *          does not match the XSRF token header provided. 
	 */	
	public void validateXsrfToken(RequestContext context) {
		if ( xsrfCheckEnabled ) {
			String xsrfTokenCookieValue = getCookieValue(context, XSRF_TOKEN_COOKIE);
			// Fails when the cookie is empty, even if the header is empty too, and fails when the
			// header is absent. The comparison is exact.
			if (StringUtils.isNotEmpty(xsrfTokenCookieValue) && xsrfTokenCookieValue.equals(context.getHeader(XSRF_TOKEN_HEADER))) {
				return;
			} else {
				throw new GalleryServiceException(GalleryAPIErrorCode.insufficientAccessRights);
			}
		}
	}
	
	/**
	 * Helper method that returns the value of the named cookie
	 * @param context a pogo RequestContext
	 * @param cookieName the name of the cookie to be retrieved
	 * @return a String with the value of the cookie
	 */
	String getCookieValue(RequestContext context, String cookieName) {
		// A missing cookie yields "" rather than null, so callers can rely on isNotEmpty.
		Cookie cookie  = context.getCookie(cookieName);		
		if(cookie != null){
			return cookie.getValue();
		}
		return EMPTY_STRING;
	}

	/**
	 * This method gets the camPassId from the cam_passport:value cookie
	 * 
	 * @param cookieValue
	 *            a norbevia cookie value
	 * @return a String with the camPassId
	 */
	private static String getCAMPassportID(String cookieValue) {
		CAMCookie aCookie = CAMCookieFactory.createCAMCookie(cookieValue);
		return aCookie.getPassportID();
	}

}
