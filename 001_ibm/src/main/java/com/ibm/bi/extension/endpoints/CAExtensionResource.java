/*
 * Extends the extension REST resource with tenant-aware delete and download endpoints addressed as
 * {tenantID}/{extensionName}, where the segment "global" becomes the empty tenant ID. After
 * construction the request is handed to the tenant-aware loader that these endpoints call. Add and
 * update keep the parent's behaviour but add a Location header to its response.
 */
package com.ibm.bi.extension.endpoints;

import com.ibm.ba.glass.annotations.Loader;
import com.ibm.ba.glass.endpoints.ExtensionResource;
import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.extension.loader.CAExtensionLoader;
import com.ibm.bi.glass.foundation.admin.CAPermissionManager;

import java.io.InputStream;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

public class CAExtensionResource extends ExtensionResource{

	/**
	 * Qualified with the same name as the cache classes so the tenant-aware loader is injected.
	 */
	@Inject
	@Loader("NorbeviaAnalytics")
	private CAExtensionLoader caExtLoader;

	@Inject
	private CAPermissionManager caPermissionManager;


	@PostConstruct
	public void initCAExtensionLoader() {
		// Runs after injection, when both the loader and the request are set; the loader's tenant
		// methods are called only after this.
		this.caExtLoader.setHttpServletRequest(this.httpServletRequest);
	}

	@Override
	public Response addExtension(InputStream zipStream) throws ESException, InvalidInputException {
		// The parent upload runs first, then the upload location is read from the loader and added
		// as the Location header.
		return Response.fromResponse(super.addExtension(zipStream)).header("Location", extLoader.getUploadLocation()).build();
	}

	@Override
	public Response updateExtension(InputStream zipStream, String extensionName) throws ESException, InvalidInputException {
		return Response.fromResponse(super.updateExtension(zipStream, extensionName)).header("Location", extLoader.getUploadLocation()).build();
	}

	/**
	 * Delete an extension of the given tenant, after checking that the caller
	 * may delete that tenant's customizations.
	 * @param extName - name of extension to delete
	 * @param tenantID - tenant of the extension, "global" for none
	 */
	@DELETE
	@Path("{tenantID}/{extensionName: (?!current)[^/]+}")
	public Response deleteExtensionWithTenantID(@PathParam("extensionName") String extName, @PathParam("tenantID") String tenantID) throws ESException, InvalidInputException, ResourceNotFoundException{
		// The path pattern rejects "current" as an extension name, so such paths are not handled
		// by this method.
		String formattedTenantID = formatTenantID(tenantID);

		// The check runs on the mapped tenant ID and before deletion, so a refused caller gets 403
		// and nothing is removed; success answers 204.
		if (!caPermissionManager.canDeleteTenantCustomization(httpServletRequest, formattedTenantID)) {
			return Response.status(Response.Status.FORBIDDEN).build();
		}

		caExtLoader.deleteExtensionWithTenantID(extName, formattedTenantID);
		return Response.status(Response.Status.NO_CONTENT).build();
	}

	@GET
	@Path("{tenantID}/{extensionName}/zip")
	@Produces("application/octet-stream")
	public Response getExtensionDataWithTenantID(@PathParam("extensionName") String extensionName, @PathParam("tenantID") String tenantID) throws ESException {
		// A null result means no such extension for that tenant and is answered with 404;
		// otherwise the zip is sent as an attachment named after the extension.
		byte[] extensionZipData = caExtLoader.getExtensionZipWithTenantID(extensionName, formatTenantID(tenantID));

		if(extensionZipData == null) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}

		return Response.ok(extensionZipData).header("Content-Disposition", getAttachmentHeaderField(extensionName)).build();
	}

	/**
	 * Only the exact segment "global" maps to the empty tenant ID; any other value passes
	 * unchanged.
	 */
	private String formatTenantID(String tenantID) {
		if ("global".equals(tenantID)) {
			return "";
		}
		return tenantID;
	}
}
