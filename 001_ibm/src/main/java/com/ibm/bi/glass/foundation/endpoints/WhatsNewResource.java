package com.ibm.bi.glass.foundation.endpoints;

import com.ibm.bi.glass.services.WhatsNewService;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.wink.json4j.JSONArray;

@Path("/whatsnew")
public class WhatsNewResource {
	
	@Context
	private HttpServletRequest request;

	@Inject
	private WhatsNewService wns;
	
	/**
	 * GET /whatsnew
	 * Get the messages to be displayed in What's New.
	 * @return JSONArray containing messages
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getGlobalMessages() {	
			// The service result is returned with status 200 whatever it contains.
			JSONArray messages = wns.getGlobalMessages();
			return Response.ok(messages, MediaType.APPLICATION_JSON).build();
	}
	/**
	 * GET /whatsnew/{perspective}
	 * Get the messages to be displayed in What's New for a given perspective
	 * @param perspective the perspective name
	 * @return JSONArray containing messages
	 */
	@GET
	@Path("/{perspective}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getPerspectiveMessages(@PathParam("perspective") String perspective) {	
			JSONArray messages = wns.getPerspectiveMessages(perspective);
			return Response.ok(messages, MediaType.APPLICATION_JSON).build();
	}
}
