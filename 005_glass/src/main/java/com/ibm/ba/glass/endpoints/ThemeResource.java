package com.ibm.ba.glass.endpoints;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.api.PermissionManager;
import com.ibm.ba.glass.builtin.BuiltInThemeCache;
import com.ibm.ba.glass.builtin.BuiltInThemes;
import com.ibm.ba.glass.builtin.ThemeModel;
import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.loader.ThemeLoader;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.PostConstruct;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST endpoint for Themes.
 * 
 */
@Path("/themes")
public class ThemeResource extends BaseResource {

	private static final Logger LOGGER = LoggerFactory.getLogger(ThemeResource.class);

    /**
     * Permission manager
     */
    public  PermissionManager permissionManager = null;

	@Inject
	@Managed
	public ThemeLoader themeLoader;

	@Inject
	protected BuiltInThemeCache builtInThemeCache;
	
	@Inject
	protected BuiltInThemes builtInThemes;
	
    /**
     * Sets the {@link HttpServletRequest} for the {@link ThemeLoader}
     *
	 */
	@PostConstruct
	public void initThemeLoader() {
		themeLoader.setHttpServletRequest(httpServletRequest);
	}

    /**
     * PermissionManager
     *
     * @param permissionManagers
     */
    @Inject
    public void initPermissionManager(
            Instance<PermissionManager> permissionManagers) {
        if (!permissionManagers.isUnsatisfied()) {
            for (Iterator<PermissionManager> iterator = permissionManagers
                    .iterator(); iterator.hasNext();) {
                permissionManager = iterator.next();
                // only get one
                break;
            }
        }
    }

    /**
     * Returns the requested theme in zipped format.
     * 
     * @param themeName
     *            name of the theme
     * @return zipped theme in a Response
     * @throws ESException
     */
    @GET
    @Path("{themeName}/zip")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response getThemeData(
            @PathParam("themeName") String themeName)
            throws ESException {

        if (permissionManager != null && !permissionManager.canDownloadTheme(httpServletRequest)) {
            return Response.status(Status.FORBIDDEN).build();
        }

        // built-in theme - generate the zip
        if (builtInThemes.isBuiltIn(themeName)) {
        	return generateBuiltInThemeData(themeName);
        }
		
        byte[] themeZipData = themeLoader.getThemeZip(themeName);
       
        if (themeZipData == null) {
            return Response.status(Status.NOT_FOUND).build();
        }

        return Response.ok(themeZipData)
                .header(HttpHeaders.CONTENT_DISPOSITION, getAttachmentHeaderField(themeName))
                .build();
    }

    /**
     * Returns a list of available themes (uploaded themes and built-in themes).
     * 
     * @return list of themes in a Response
     * @throws ESException
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getThemes() throws ESException {
        JSONObject response = themeLoader.getThemes();
        ThemeModel[] builtInThemeModels = builtInThemeCache.getBuiltInThemes();
        
        addBuiltInThemesToResponse(response, builtInThemeModels);
        
        return Response.ok(response, MediaType.APPLICATION_JSON).build();
    }

    /**
     * Get the formatted built-in themes and add them to the "objects" list in the given response JSON.
     * 
     * @param response to add the built-in themes to
     * @param builtInThemes list of built-in themes to add
     * @throws ESException 
     */
	private void addBuiltInThemesToResponse(JSONObject response, ThemeModel[] builtInThemes) throws ESException {
		Object[] formattedBuiltInThemes = formatBuiltInThemesForResponse(builtInThemes);
        
    	// add built-in themes to the response JSON
    	for (Object formattedTheme : formattedBuiltInThemes) {
    		try {
				response.append("objects", formattedTheme); //$NON-NLS-1$
			} catch (JSONException je) {
				String msg = "Error adding built-in themes to response"; //$NON-NLS-1$
				LOGGER.error(msg, je);
				throw new ESException(msg);
			}
    	}
	}
	
	/**
	 * Format a list of built-in themes to be returned in responses to theme requests.
	 * 
	 * @param themes - list of ThemeModels
	 * @return array of JSONObjects
	 */
	private Object[] formatBuiltInThemesForResponse(ThemeModel[] themes) {
		JSONArray formattedThemes = new JSONArray();
	
		for (ThemeModel themeModel : themes) {
			try {
				JSONObject builtInThemeJson = buildBuiltInThemeJson(themeModel);
				formattedThemes.add(builtInThemeJson);
			} catch (JSONException je) {
				LOGGER.error("Failed to build built-in theme, ID: " + themeModel.getID(), je); //$NON-NLS-1$
			}
		}
		return formattedThemes.toArray();
	}
	
	/**
	 * Create a JSONObject that represents the provided themeModel
	 * @param themeModel - the theme to return as JSON
	 * @return a JSON representation of the given themeModel
	 * @throws JSONException
	 */
	public JSONObject buildBuiltInThemeJson(ThemeModel themeModel) throws JSONException {
		JSONObject builtInThemeJson = new JSONObject();
		builtInThemeJson.put("builtInTheme", true);
		builtInThemeJson.put("id", themeModel.getID());
		builtInThemeJson.put("label", themeModel.getLabel());
		return builtInThemeJson;
	}

    /**
     * Deletes specified theme.
     * 
     * @param themeName
     * @return
     * @throws ESException
     * @throws ResourceNotFoundException
     */
    @DELETE
    @Path("{themeName}")
    public Response deleteTheme(@PathParam("themeName") String themeName)
            throws ESException, ResourceNotFoundException {

        if (permissionManager != null && !permissionManager.canDeleteTheme(httpServletRequest)) {
            return Response.status(Status.FORBIDDEN).build();
        }

        themeLoader.deleteTheme(themeName);
        
        return Response.status(Status.NO_CONTENT).build();
    }

    /**
     * Adds the specified theme.
     * 
     * @param zipStream
     *            zipped theme data
     * @return upload result in a Response
     * @throws ESException
     * @throws InvalidInputException
     */
    @POST
    @Consumes("application/zip")
    @Produces(MediaType.APPLICATION_JSON)
    public Response addTheme(
            InputStream zipStream)
            throws InvalidInputException, ESException {
    	
    	return handleTheme(zipStream, null);
    }

    /**
     * Modifies existing specified theme.
     * 
     * @param zipStream
     *            zipped theme data
     * @param themeName
     *            name of the theme
     * @return upload result in a Response
     * @throws ESException
     * @throws InvalidInputException
     */
    @PUT
    @Path("{themeName}")
    @Consumes("application/zip")
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateTheme( InputStream zipStream, @PathParam("themeName") String themeName) throws InvalidInputException, ESException {

		return handleTheme(zipStream, themeName);
	}

    private Response handleTheme(InputStream zipStream, String themeName)
    		throws InvalidInputException, ESException {
    	if (permissionManager != null && !permissionManager.canUploadTheme(httpServletRequest)) {
            return Response.status(Status.FORBIDDEN).build();
        }
        // validate = initialize the theme loader
        themeLoader.initialize(zipStream);

        JSONObject response = themeLoader.uploadTheme(themeName, zipStream);

        if (response == null) {
        	return Response.status(Status.BAD_REQUEST).build();
        }

        return Response.status(getStatus(themeName))
                .entity(response)
                .type(MediaType.APPLICATION_JSON) //$NON-NLS-1$
                .build();
    }
    
    /**
	 * Create and return a zipped file of a built-in theme.
	 * 
	 * @param themeName
	 * @return Response
	 */
	public Response generateBuiltInThemeData(String themeName) {
		
		// get spec.json for the theme
		JsonObject themeSpec = builtInThemes.getSpec(themeName);
		String themeJsonStr = themeSpec.toString();

	    ZipOutputStream zos = null;
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			// add theme JSON to zip OutputStream
			zos = new ZipOutputStream(os);
		    ZipEntry entry = new ZipEntry("spec.json"); //$NON-NLS-1$
		    zos.putNextEntry(entry);
		    zos.write(themeJsonStr.getBytes());
		    zos.closeEntry();
		    
			// zip and flush OutputStream
			zos.finish();
            zos.close();
		    byte[] zipData = os.toByteArray();
		    return Response.ok(zipData)
                .header(HttpHeaders.CONTENT_DISPOSITION, getAttachmentHeaderField(themeName))
                .build();
		    
		} catch(Exception e) {
			LOGGER.error("Error creating theme zip file: " + themeName, e); //$NON-NLS-1$
		} finally {
			// close zip OutputStream
			 if (zos != null) {
				 try {
					 zos.close();
				 } catch (IOException e) {
	                 LOGGER.warn("Failed to close output stream.", e); //$NON-NLS-1$
	             }
			 }
		 }
		
		return Response.status(Status.NOT_FOUND).build();
	}
}
