/*
 * Holds the passport values, cookie header and XSRF token read from one request, fixed at
 * construction and exposed through the Passport getters.
 */
package com.ibm.ba.vis.vgs.p2pd;

import com.ibm.ba.vis.vgs.gallery.Passport;

class CamPassport implements Passport {
	private final String passportValue;
	/**
	 * This is the raw cookie value. passportValue is the passport id taken from it.
	 */
	private final String passportEncodedValue;
	private final String cookies;
	private final String xsrfToken;

	CamPassport(String value, String encodedValue, String cookies, String xsrfToken) {
		this.passportValue = value;
		this.passportEncodedValue = encodedValue;
		this.cookies = cookies;
		this.xsrfToken = xsrfToken;
	}

	public String getPassportValue() {
		return passportValue;
	}

	public String getEncodedPassportValue() {
		return passportEncodedValue;
	}
	
	public String getCookies() {
		return cookies;
	}
	
	public String getXsrfToken() {
		return xsrfToken;
	}

}
