/*
 * A streamable JAX-RS response body that can also return its content as JSON.
 */
package com.ibm.ba.glass.resource;

import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.json.JsonObject;

import javax.ws.rs.core.StreamingOutput;

public interface JaxrsFileResource extends StreamingOutput {

    JsonObject getResourceAsJson() throws ESException;

}
