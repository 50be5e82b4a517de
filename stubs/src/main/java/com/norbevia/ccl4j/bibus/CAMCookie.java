/*
 * Stand-in for the maker's sign-in cookie (not served): the passport id held in a cam_passport
 * cookie value.
 */
package com.norbevia.ccl4j.bibus;

public class CAMCookie
{
	private final String passportID;

	CAMCookie(String passportID) {
		this.passportID = passportID;
	}

	public String getPassportID() {
		return passportID;
	}
}
