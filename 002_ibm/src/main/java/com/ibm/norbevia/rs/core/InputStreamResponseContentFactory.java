/*
 * Wraps an InputStream entity directly in a BaseResponseContent, with no conversion.
 */
package com.ibm.norbevia.rs.core;

import java.io.InputStream;

class InputStreamResponseContentFactory implements ResponseContentFactory<InputStream> {

	public ResponseContent create(InputStream entity) {
		return new BaseResponseContent(entity);
	}
}
