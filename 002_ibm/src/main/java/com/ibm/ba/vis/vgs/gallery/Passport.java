/*
 * Carries a request's logon items: passport, encoded passport, cookies and XSRF token.
 */
package com.ibm.ba.vis.vgs.gallery;

public interface Passport {
	String getPassportValue();
	String getEncodedPassportValue();
	String getCookies();
	String getXsrfToken();
}
