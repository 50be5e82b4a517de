/*
 * Request path as its full URI string and its list of segments.
 */
package com.ibm.norbevia.rs.path;

import java.util.List;

public interface RequestPath {
	
	String getURI();
	List<String> getPathParts();
}
