package com.ibm.ca.glass.spi.providers;

import com.ibm.ba.glass.api.BaseContextPart;
import com.ibm.ba.glass.api.ContextPart;
import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.spi.PerspectiveContextPartProvider;
import com.ibm.bi.glass.foundation.utils.NorbeviaCapabilities;
import com.ibm.bi.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the capabilities of the current user to the UI.
 */
public class CapabilitiesContextPartProvider implements PerspectiveContextPartProvider {
	
	@Override
	public ContextPart create(final RequestInfo reqInfo) {

		// The login perspective gets no capabilities part at all, not an empty one.
		if("login".equals(reqInfo.getPerspectiveId())) {
			//Don't need to waste time retrieving capabilities for Authentication
			return null;
		}
		List<String> userCapabilities = getUserCapabilities(reqInfo);
		// A null lookup result is treated as no capabilities. The JSON then holds an empty array
		// and the etag is "1".
		if (userCapabilities==null){
			userCapabilities = new ArrayList<String>();
		}

		final int etagHash = getCapabilitiesHash(userCapabilities);
		final JsonObject json = createJsonObject(userCapabilities);
		return new BaseContextPart() {
			@Override
            public JsonObject getValue() {
				return json;
			}
			@Override
            public String getName() {
				return "capabilities";
			}
			@Override
            public String getEtagHash() {
				return String.valueOf(etagHash);
			}			
		};
	}
		
	protected List<String> getUserCapabilities(RequestInfo reqInfo) {
		return NorbeviaCapabilities.getCapabilities(reqInfo.getRequest());
	}
	
	/**
	 * To support etag caching we need to deterministically calculate a hash value for the capabilities,
	 * independent of their order.
	 */
	private int getCapabilitiesHash(List<String> userCapabilities) {
	    // Summing keeps the hash order-independent. ["a","b"] and ["b","a"] both give 1+97+98=196.
	    // Duplicates count twice, overflow wraps silently, and a null entry throws.
	    int result = 1;
	    //If the list is null return 1
	    if (userCapabilities!=null){
			for(String s : userCapabilities) {
				result += s.hashCode();
			}
	    }
	    return result;
	}
	
	private JsonObject createJsonObject(List<String> capabilities) {
		JsonObject json = new JsonObject();
		json.set("context_part_jsonarray_values", capabilities);
		return json;
	}
}
