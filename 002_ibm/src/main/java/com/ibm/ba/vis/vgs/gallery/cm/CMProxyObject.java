/*
 * Holds one Content Manager query result: the object's store ID and its requested property values
 * keyed by name, read through plain getters.
 */
package com.ibm.ba.vis.vgs.gallery.cm;

import java.util.Map;
import java.util.Set;

class CMProxyObject {
	private final String storeID;
	private final Map<String, String> props;
	
	CMProxyObject(String storeID, Map<String, String> props) {
		this.storeID = storeID;
		this.props = props; 
	}
	
	String getStoreID() {
		return storeID;
	}
	
	Set<String> getPropertyNames() {
		return props.keySet();
	}
	
	String getProperty(String name) {
		return props.get(name);
	}
}
