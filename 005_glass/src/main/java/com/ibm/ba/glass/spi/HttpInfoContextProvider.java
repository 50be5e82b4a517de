/*
 * Builds the httpInfo context part from the request. The user-agent header is classified into a
 * device type and stored as deviceType in the part's JSON value. The request's parameter map is
 * exposed as inner data under queryString. UserAgentFilter reads deviceType, and QueryStringFilter
 * reads the queryString inner data.
 */
package com.ibm.ba.glass.spi;

import com.ibm.ba.glass.api.BaseContextPart;
import com.ibm.ba.glass.api.ContextPart;
import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.utils.DeviceType;
import com.ibm.ba.glass.utils.UserAgentType;
import com.ibm.bi.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Constructs the httpInfo context part based on the http request
 * 
 *
 */
public class HttpInfoContextProvider implements PerspectiveContextPartProvider {
	
	@Override
	public ContextPart create(RequestInfo requestInfo) {
		String userAgent = requestInfo.getRequest().getHeader("user-agent");
		DeviceType deviceType = getUserAgentType().getDeviceType(userAgent);
		
		JsonObject value = new JsonObject();
		value.put("deviceType", deviceType.name());
		
		return new BaseContextPart() {
			
			@Override
			public JsonObject getValue() {
				return value;
			}
			
			@Override
			public String getName() {
				return "httpInfo";
			}
			
			@Override
			public String getEtagHash() {
				StringBuilder etagHashString = new StringBuilder();
				String jsonAsString = getValue().toString();
				if (jsonAsString != null) {
					etagHashString.append(jsonAsString);
				}
				// The etag is the decimal String hashCode of the JSON text, so requests with the
				// same device type share an etag.
				return String.valueOf(etagHashString.toString().hashCode());
			}
			
			@Override
			public Object getInnerData() {
				Map<String, Object> innerData = new HashMap<String, Object>();
				// The parameter map is read from the request on each call rather than captured
				// when the part is created.
				innerData.put("queryString", requestInfo.getRequest().getParameterMap());
				return innerData;
			}
		};
	}
	
	/**
	 * Package-private hook that returns the shared UserAgentType instance; overriding it replaces
	 * the classifier.
	 */
	UserAgentType getUserAgentType() {
		return UserAgentType.getInstance();
	}
	
}
