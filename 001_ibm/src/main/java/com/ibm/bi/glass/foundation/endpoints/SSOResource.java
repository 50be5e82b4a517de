/*
 * Serves GET /sso, returning the JSON from SSOContext.getSSOContext() as the body of a 200
 * response.
 */
package com.ibm.bi.glass.foundation.endpoints;

import com.ibm.bi.glass.foundation.utils.SSOContext;
import com.ibm.bi.json.JsonObject;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Return the single signon context.
 */
@Path("/sso")
public class SSOResource {
		
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getContributions() {
		JsonObject json = SSOContext.getSSOContext();
		return Response.ok(json).build();
	}

}
