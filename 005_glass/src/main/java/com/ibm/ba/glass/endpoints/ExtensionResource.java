package com.ibm.ba.glass.endpoints;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.loader.ExtensionLoader;
import com.ibm.ba.glass.resource.BaseJaxrsFileResource;
import com.ibm.ba.glass.utils.CacheArtifact;
import com.ibm.ba.glass.utils.ESException;

import java.io.InputStream;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

import org.apache.wink.json4j.JSONObject;

/**
 * This REST layer will be used for managing extensions, retrieval and
 * storage. Additionally, it will serve up images, html, javascript, JSON
 * files and css files.
 * 
 * 
 */
@Path("/extensions")
public class ExtensionResource extends BaseConsumptionResource {

	/**
	 * Single cache key shared by every extension. Its artifact supplies ETag and Last-Modified for
	 * all extension files.
	 */
	protected static final String	EXTENSIONS      = "extensions"; //$NON-NLS-1$
	/**
	 * Prefix of the entity tag for /current. A hash of the master extension content follows it.
	 */
	protected static final String	MASTER_EXTENSION  = "masterExtension"; //$NON-NLS-1$

	/**
	 * Loader for extensions.
	 */
	@Inject @Managed
	public ExtensionLoader			extLoader;

	/**
	 * Runs after injection, so the loader has the servlet request before any handler runs.
	 */
	@PostConstruct
	public void initExtensionLoader() {
		extLoader.setHttpServletRequest(httpServletRequest);
	}

	/**
	 * Get the extension zip file.
	 * 
	 * @param extName
	 *            name of the extension
	 * @return extension zip sent back as attachment.
	 * @throws ESException
	 */
	@GET
	@Path("{extensionName}/zip")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response getExtensionData(@PathParam("extensionName") String extName) throws ESException {
		// A null result from the loader becomes 404. This route sets no ETag, Last-Modified or
		// cache control.
		byte[] extensionZipData = extLoader.getExtensionZip(extName);
		if (extensionZipData == null) {
			return Response.status(Status.NOT_FOUND).build();
		}
		// The attachment header makes clients save the body as <name>.zip.
		return Response.ok(extensionZipData).header("Content-Disposition", getAttachmentHeaderField(extName)).build();
	}

	/**
	 * Get the image given the path relative to the extension resource
	 * 
	 * @param name
	 *            name of the extension or theme
	 * @param pathSegmentList
	 *            list of path segments relating to the location of the image
	 * @return image build response
	 * @throws ESException
	 */
	@GET
	@Path("{extensionName: (?!current)[^/]+}/{path:.*\\.png}")
	@Produces("image/png")
	public Response getPngImage(@PathParam("extensionName") String name, @PathParam("path") List<PathSegment> pathSegmentList) throws ESException {
		// The (?!current) lookahead keeps these routes off /extensions/current, which
		// getMasterExtension serves. Any name beginning with "current" is rejected too, and [^/]+
		// limits the name to one segment.
		return buildResourceResponse(pathSegmentList, name, "image/png");
	}

	/**
	 * Get the image given the path relative to the extension or theme resource.
	 * 
	 * @param name
	 *            name of the extension or theme
	 * @param pathSegmentList
	 *            list of path segments relating to the location of the image
	 * @return image build response
	 * @throws ESException
	 */
	@GET
	@Path("{extensionName: (?!current)[^/]+}/{path:.*\\.jpg}") 
	@Produces("image/jpg")
	public Response getJpgImage(@PathParam("extensionName") String name, @PathParam("path") List<PathSegment> pathSegmentList) throws ESException {
		return buildResourceResponse(pathSegmentList, name, "image/jpg");
	}

	/**
	 * 
	 * Get the image given the path relative to the extension or theme resource.
	 * 
	 * @param name
	 *            name of the extension or theme
	 * @param pathSegmentList
	 *            list of path segments relating to the location of the image
	 * @return image build response
	 * @throws ESException
	 */
	@GET
	@Path("{extensionName: (?!current)[^/]+}/{path:.*\\.jpeg}") 
	@Produces("image/jpeg")
	public Response getJpegImage(@PathParam("extensionName") String name, @PathParam("path") List<PathSegment> pathSegmentList) throws ESException {
		return buildResourceResponse(pathSegmentList, name, "image/jpeg");
	}

	/**
	 * Get the image given the path relative to the extension or theme resource.
	 * 
	 * @param name
	 *            name of the extension or theme
	 * @param pathSegmentList
	 *            list of path segments relating to the location of the image
	 * @return image build response
	 * @throws ESException
	 */
	@GET
	@Path("{extensionName: (?!current)[^/]+}/{path:.*\\.svg}")
	@Produces("image/svg+xml")
	public Response getSvgImage(@PathParam("extensionName") String name, @PathParam("path") List<PathSegment> pathSegmentList) throws ESException {
		return buildResourceResponse(pathSegmentList, name, "image/svg+xml");
	}
	/**
	 * Get the javascript given the path relative to the extension.
	 * 
	 * @param name
	 *            name of the extension
	 * @param pathSegmentList
	 *            list of path segments relating to the location of the
	 *            javascript.
	 * @return javascript
	 * @throws ESException
	 */
	@GET
	@Path("{extensionName: (?!current)[^/]+}/{path:.*\\.js}") 
	@Produces("application/javascript") //$NON-NLS-1$
	public Response getJavascript(@PathParam("extensionName") String name, @PathParam("path") List<PathSegment> pathSegmentList) throws ESException {
		return buildResourceResponse(pathSegmentList, name, "application/javascript");
	}
	
	/**
	 * Get the JSON given the path relative to the extension.
	 * 
	 * @param name
	 *            name of the extension
	 * @param pathSegmentList
	 *            list of path segments relating to the location of the JSON.
	 * @return JSON
	 * @throws ESException
	 */
	@GET
	@Path("{extensionName: (?!current)[^/]+}/{path:.*\\.json}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getJson(@PathParam("extensionName") String name, @PathParam("path") List<PathSegment> pathSegmentList) throws ESException {
		return buildResourceResponse(pathSegmentList, name, MediaType.APPLICATION_JSON);
	}

	/**
	 * Get the html given the path relative to the extension.
	 * 
	 * @param name
	 *            name of the extension
	 * @param pathSegmentList
	 *            list of path segments relating to the location of the html
	 * @return html as a build response
	 * @throws ESException
	 */
	@GET
	@Path("{extensionName: (?!current)[^/]+}/{path:.*\\.html}") 
	@Produces(MediaType.TEXT_HTML)
	public Response getHtml(@PathParam("extensionName") String name, @PathParam("path") List<PathSegment> pathSegmentList) throws ESException {
		return buildResourceResponse(pathSegmentList, name, MediaType.TEXT_HTML);
	}

	/**
	 * Get css file given the path relative to the extension.
	 * 
	 * @param name
	 *            name of the extension
	 * @param pathSegmentList
	 *            list of path segments relating to the location of the css
	 *            file.
	 * @return CSS file.
	 * @throws ESException
	 */
	@GET
	@Path("{extensionName: (?!current)[^/]+}/{path:.*\\.css}") 
	@Produces("text/css") 
	public Response getCss(@PathParam("extensionName") String name, @PathParam("path") List<PathSegment> pathSegmentList) throws ESException {
		return buildResourceResponse(pathSegmentList, name, "text/css");
	}

	/**
	 * Build response relative to the path segment list.
	 * 
	 * @param pathSegmentList
	 * @param name
	 * @param mimeType
	 * @return
	 * @throws ESException
	 */
	protected Response buildResourceResponse(List<PathSegment> pathSegmentList, String name, String mimeType) throws ESException {
		// Every file type goes through here. The name locates the file and is also passed as the
		// cache id, although getCacheArtifact ignores that id.
		BaseJaxrsFileResource resource = extLoader.getJaxrsFile(name, pathSegmentList);
		return buildResponse(resource, name, mimeType);
	}

	/**
	 * The id is ignored, so one ETag and Last-Modified cover every extension file. When the shared
	 * entry is absent, retrieveCacheArtifact substitutes a temporary artifact.
	 */
	@Override
	protected CacheArtifact getCacheArtifact(String customizationName) {
		// all extensions share one cache entry
		return getExtensionUtils().getExtensionCache().get(EXTENSIONS);
	}

	/**
	 * Retrieve extensions JSON object.
	 * 
	 * @return A human readable JSON object.
	 * @throws ESException
	 *             to be processed by the exception mappers.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getExtensions() throws ESException {
		// The list is always sent as 200 without validators or cache control.
		JSONObject response = extLoader.getExtensions();
		return Response.ok(response).type(MediaType.APPLICATION_JSON).build();
	}

	/**
	 * Delete the extension by the extension name path parameter.
	 * 
	 * @param extName
	 *            name fetched from the path parameter that indicated what
	 *            extension to remove.
	 * @return empty response with status no content
	 * @throws ESException
	 * @throws ResourceNotFoundException
	 * @throws InvalidInputException
	 */
	@DELETE
	@Path("{extensionName: (?!current)[^/]+}")
	public Response deleteExtension(@PathParam("extensionName") String extName) 
	throws ESException, InvalidInputException, ResourceNotFoundException {

		// Loader exceptions propagate to the exception mappers. Success answers 204 with no body.
		extLoader.deleteExtension(extName);

		return Response.status(Status.NO_CONTENT).build();
	}

	/**
	 * Add extension based off the zip file.
	 * 
	 * @param zipStream
	 *            Input stream which contains all the content from the file or
	 *            request.
	 * @return JSON object returned by the upload, or bad request if there is none.
	 * @throws InvalidInputException
	 * @throws ESException
	 */
	@POST
	@Consumes(APPLICATION_ZIP)
	@Produces(MediaType.APPLICATION_JSON)
	public Response addExtension(InputStream zipStream) throws InvalidInputException, ESException {
		// The null name marks an add, so getStatus answers 201 Created.
		return handleExtension(null, zipStream);
	}

	/**
	 * Update the extension based off the zip file and the location in the path.
	 * 
	 * @param zipStream
	 * @param extensionName
	 * @return
	 * @throws InvalidInputException
	 * @throws ESException
	 */
	@PUT
	@Path("{extensionName: (?!current)[^/]+}")
	@Consumes(APPLICATION_ZIP)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateExtension(InputStream zipStream, @PathParam("extensionName") String extensionName) 
	throws InvalidInputException, ESException {
		// A named update gets 200 OK from getStatus.
		return handleExtension(extensionName, zipStream);
	}

	/**
	 * Handle the extension.
	 * 
	 * @param extName
	 * @param zipStream
	 * @return
	 * @throws InvalidInputException
	 * @throws ESException
	 */
	private Response handleExtension(String extName, InputStream zipStream) throws InvalidInputException, ESException {
		// Both calls receive the same stream, initialize first. A null upload result becomes 400
		// with no body.
		extLoader.initialize(zipStream);
		JSONObject response = extLoader.uploadExtension(extName, zipStream);
		if (response == null) {
			return Response.status(Status.BAD_REQUEST).build();
		} else {
			return Response.status(getStatus(extName)).entity(response).type(MediaType.APPLICATION_JSON).build();
		}
	}

	/**
	 * Produce application/json to retrieve the master extension
	 * JSON.
	 * 
	 * @return JSONObject representing the current master extension.
	 * @throws ESException
	 */
	@GET
	@Path("/current") 
	@Produces(MediaType.APPLICATION_JSON)
	public Response getMasterExtension() throws ESException {

		// A missing master extension is answered 404 before preconditions are checked, so it never
		// yields 304.
		JSONObject masterExtension = extLoader.getMasterExtension();

		if (masterExtension == null) {
			return Response.status(Status.NOT_FOUND).build();
		}
		
		EntityTag et = new EntityTag(MASTER_EXTENSION + "-" + Integer.toHexString(masterExtension.toString().hashCode())); //$NON-NLS-1$
		
		// The conditional check uses only the entity tag. The Last-Modified value sent below
		// plays no part in it.
		Response result = checkPreconditions(et);
		if ( result != null ) {
			return result;
		}
	
		return Response.ok(masterExtension).tag(et).lastModified(extLoader.getMasterExtensionLastModified()).cacheControl(createCacheControl()).build();
	}
	
	/**
	 * Check the pre-conditions before allowing client to consume this response.
	 * 
	 * @return
	 */
	private Response checkPreconditions(EntityTag et) {
		// Whichever precondition failed, the runtime's builder keeps its status, 304 or 412, and
		// carries the entity tag.
		ResponseBuilder builder = rsRequest.evaluatePreconditions(et);
		if ( builder != null ) {
			builder = builder.tag(et);
			return builder.build();
		}

		return null;
	}
}
