/*
 * Publishes a context part named cdn holding a regex and a replacement with which a consumer can
 * rewrite placeholder paths, e.g. {CDN_COMPONENT=core; CDN_VERSION=1.2}/js/app.js becomes
 * js/app.js through capture group 3; it carries no etag.
 */
package com.ibm.ca.glass.spi.providers;

import com.ibm.ba.glass.api.BaseContextPart;
import com.ibm.ba.glass.api.ContextPart;
import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.spi.PerspectiveContextPartProvider;
import com.ibm.bi.json.JsonObject;

public class CDNContextPartProvider implements PerspectiveContextPartProvider {

	static final String PLACEHOLDER_REGEX = "\\{CDN_COMPONENT=([a-zA-Z_\\-0-9]+);\\s?CDN_VERSION=([0-9.{BUILD}]+)}\\/(.*$)";

	@Override
	public ContextPart create(RequestInfo reqInfo) {
		final JsonObject json = new JsonObject();
		json.set("regex", PLACEHOLDER_REGEX);
		json.set("replacement", "$3");
		return new BaseContextPart() {
			public JsonObject getValue() {
				return json;
			}
			public String getName() {
				return "cdn";
			}
			public String getEtagHash() {
				return null;
			}
		};
	}


}
