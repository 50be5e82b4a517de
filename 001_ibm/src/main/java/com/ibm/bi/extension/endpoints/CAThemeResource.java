/*
 * Extends the theme REST resource with tenant-addressed delete and download endpoints, mapping the
 * path segment "global" to the empty tenant ID. The tenant-aware loader receives the request once
 * the resource is constructed. Add and update keep the parent's work and add a Location header.
 * Built-in themes are described as JSON with an empty tenant ID.
 */
package com.ibm.bi.extension.endpoints;

import com.ibm.ba.glass.annotations.Loader;
import com.ibm.ba.glass.builtin.ThemeModel;
import com.ibm.ba.glass.endpoints.ThemeResource;
import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.extension.loader.CAThemeLoader;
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

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class CAThemeResource extends ThemeResource{

	@Inject
	@Loader("NorbeviaAnalytics")
	private CAThemeLoader caThemeLoader;
	@Inject
	private CAPermissionManager caPermissionManager;


	@PostConstruct
	public void initCAThemeLoader() {
		// Must run before any endpoint uses the loader, which is why it sits in the post-construct
		// hook.
		this.caThemeLoader.setHttpServletRequest(this.httpServletRequest);
	}

	@Override
	public Response updateTheme(InputStream zipStream, String themeName) throws ESException, InvalidInputException {
		// The parent update runs first; the Location header is read from the loader afterwards.
		return Response.fromResponse(super.updateTheme(zipStream, themeName)).header("Location", themeLoader.getUploadLocation()).build();
	}

	@Override
	public Response addTheme(InputStream zipStream) throws ESException, InvalidInputException {
		return Response.fromResponse(super.addTheme(zipStream)).header("Location", themeLoader.getUploadLocation()).build();
	}

	@DELETE
	@Path("{tenantID}/{themeName}")
	public Response deleteThemeWithTenantID(@PathParam("themeName") String themeName, @PathParam("tenantID") String tenantID) throws ESException, ResourceNotFoundException{
		
		String formattedTenantID = formatTenantID(tenantID);

		// Uses the mapped tenant ID and runs before the delete, so a denied request returns 403
		// and changes nothing.
		if (!caPermissionManager.canDeleteTenantCustomization(httpServletRequest, formattedTenantID)) {
			return Response.status(Response.Status.FORBIDDEN).build();
		}

		caThemeLoader.deleteThemeWithTenantID(themeName, formattedTenantID);
		return Response.status(Response.Status.NO_CONTENT).build();
	}

	@GET
	@Path("{tenantID}/{themeName}/zip")
	@Produces("application/octet-stream")
	public Response getThemeDataWithTenantID(@PathParam("themeName") String themeName, @PathParam("tenantID") String tenantID) throws ESException {
		// Download is refused with 403 only when a permission manager is present and denies it;
		// with none set, the check is skipped.
		if (permissionManager != null && !permissionManager.canDownloadTheme(httpServletRequest)) {
			return Response.status(Response.Status.FORBIDDEN).build();
		}
		// Built-in names are served from generated data whatever tenant the path names; the loader
		// is consulted only for other themes.
		if(builtInThemes.isBuiltIn(themeName)){
			return generateBuiltInThemeData(themeName);
		}

		byte[] themeZipData = caThemeLoader.getThemeZipWithTenantID(themeName, formatTenantID(tenantID));

		// A null zip means the loader found no such theme for that tenant, answered with 404.
		if(themeZipData == null) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}

		return Response.ok(themeZipData).header("Content-Disposition", getAttachmentHeaderField(themeName)).build();
	}

	private String formatTenantID(String tenantID) {
		if ("global".equals(tenantID)) {
			return "";
		}
		return tenantID;
	}

	@Override
	public JSONObject buildBuiltInThemeJson(ThemeModel theme) throws JSONException {
		JSONObject builtInThemeJson = new JSONObject();
		builtInThemeJson.put("builtInTheme", true);
		builtInThemeJson.put("defaultName", theme.getID());
		builtInThemeJson.put("label", theme.getLabel());
		// Built-in themes belong to no tenant, so this is the same empty value that "global" maps
		// to.
		builtInThemeJson.put("tenantID", "");
		return builtInThemeJson;
	}
}
