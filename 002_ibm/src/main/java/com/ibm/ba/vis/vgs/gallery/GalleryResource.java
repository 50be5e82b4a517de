package com.ibm.ba.vis.vgs.gallery;

import com.ibm.ba.vis.schema.definition.Rave2BundleDefinitionManager;
import com.ibm.ba.vis.vgs.VgsApplicationModule;
import com.ibm.ba.vis.vgs.bundle.Image;
import com.ibm.ba.vis.vgs.bundle.MimeMap;
import com.ibm.ba.vis.vgs.bundle.VisBundle;
import com.ibm.ba.vis.vgs.bundle.VisResource;
import com.ibm.ba.vis.vgs.config.VGSConfiguration;
import com.ibm.ba.vis.vgs.error.ErrorMessage;
import com.ibm.ba.vis.vgs.error.GalleryAPIErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;
import com.ibm.ba.vis.vgs.gallery.cache.ResultPage;
import com.ibm.ba.vis.vgs.gallery.fs.FileSystemVisBundle;
import com.ibm.ba.vis.vgs.gallery.mem.InMemVisBundle;
import com.ibm.norbevia.rs.Context;
import com.ibm.norbevia.rs.DefaultValue;
import com.ibm.norbevia.rs.Encoded;
import com.ibm.norbevia.rs.GET;
import com.ibm.norbevia.rs.HeaderParameter;
import com.ibm.norbevia.rs.POST;
import com.ibm.norbevia.rs.PUT;
import com.ibm.norbevia.rs.Path;
import com.ibm.norbevia.rs.PathParameter;
import com.ibm.norbevia.rs.Produces;
import com.ibm.norbevia.rs.QueryParameter;
import com.ibm.norbevia.rs.core.RequestContext;
import com.ibm.norbevia.rs.core.Response;
import com.ibm.norbevia.rs.core.ResponseBuilder;
import com.ibm.norbevia.rs.core.Status;
import com.ibm.norbevia.rs.core.WebApplicationException;
import com.ibm.norbevia.rs.core.utils.LogUtils;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.io.Charsets;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.xml.sax.SAXException;

/**
 * Gallery rest API.
 */
@Path("/gallery")
public class GalleryResource {
	private static final String FILE_SCHEME = "file";
	private static final String HTTP_SCHEME = "http";
	private static final String HTTPS_SCHEME = "https";

	private static final String RESPONSE_FORMAT_JSON = "json";

	private final GalleryManager manager;
	private final GalleryResponder responder;
	private final RequestContextHelper contextHelper;
		
	private final VGSConfiguration configuration;

	/**
	 * Create a new gallery resource
	 *
	 * @param manager
	 *            the gallery manager to use
	 * @param responder
	 *            the gallery responder to use
	 */
	public GalleryResource(GalleryManager manager, GalleryResponder responder) {
		// The public constructor takes the helper and configuration from their shared instances.
		// The package-private one lets them be supplied directly.
		this(manager, responder, RequestContextHelperFactory.getInstance().get(), VGSConfiguration.getInstance());	
	}

	/**
	 * Create a new gallery resource
	 *
	 * @param manager
	 *            the gallery manager to use
	 * @param responder
	 *            the gallery responder to use
	 * @param contextHelper
	 *            the helper class for the current request context
	 * @param configuration
	 *            the configuration to use
	 */
	GalleryResource(GalleryManager manager, GalleryResponder responder, RequestContextHelper contextHelper, VGSConfiguration configuration) {
		this.manager = manager;
		this.responder = responder;
		this.contextHelper = contextHelper;
		this.configuration = configuration;
	}

	/**
	 * List the visualization bundles that are available to this user
	 *
	 * @param startIndex
	 *            The index of the first requested visualization
	 * @param pageSize
	 *            The number of visualization to return
	 * @param language
	 *            The target language for the metadata
	 * @param extraInfo
	 *            Extra information to be returned in the response
	 * @param mediaType
	 *            The media type of the response (/gallery?fmt=json -> application/json. Default is application/atom+xml)
	 * @param category
	 *            A category to which customVizData can be assigned to.
	 * @param context
	 *            The current request context
	 * @return A feed of visualization bundle metadata
	 */
	@GET
	@Path("")
	public Response<?> list(@QueryParameter("si") @DefaultValue("0") int startIndex,
			@QueryParameter("ps") @DefaultValue("50") int pageSize,
			@QueryParameter("lang") @DefaultValue("en") String language,
			@QueryParameter("extraInfo") String extraInfo,
			@QueryParameter("fmt") String mediaType,
			@QueryParameter("category") String category,
			@Context RequestContext context) {
		
		// Create a passport from the request context
		Passport passport = contextHelper.getPassport(context);

		// Use the manager to retrieve the available visualizations
		ResultPage<VisBundle> resultPage = manager.list(passport, startIndex, pageSize, language, false);
		
		//load definition of bundles in memory
        InMemVisBundle.loadRave2BundlesInResultPage(resultPage, language, category);
		
		// Create the response
		return createResponse(resultPage, language, extraInfo, mediaType, category, context);
	}

	/**
	 * List the RAVE1 visualization bundles that are available to this user
	 *
	 * @param startIndex
	 *            The index of the first requested visualization
	 * @param pageSize
	 *            The number of visualization to return
	 * @param language
	 *            The target language for the metadata
	 * @param extraInfo
	 *            Extra information to be returned in the response
	 * @param mediaType
	 *            The media type of the response (/gallery?fmt=json -> application/json. Default is application/atom+xml)
	 * @param category
	 *            A category to which customVizData can be assigned to.
	 * @param context
	 *            The current request context
	 * @return A feed of visualization bundle metadata
	 */
	@GET
	@Path("rave1")
	public Response<?> listRave1(@QueryParameter("si") @DefaultValue("0") int startIndex,
			@QueryParameter("ps") @DefaultValue("50") int pageSize,
			@QueryParameter("lang") @DefaultValue("en") String language,
			@QueryParameter("extraInfo") String extraInfo,
			@QueryParameter("fmt") String mediaType,
			@QueryParameter("category") String category,
			@Context RequestContext context) {
		
		// Create a passport from the request context
		Passport passport = contextHelper.getPassport(context);

		// Use the manager to retrieve the available visualizations
		ResultPage<VisBundle> resultPage = manager.list(passport, startIndex, pageSize, language, false);
		
		// Create the response
		return createResponse(resultPage, language, extraInfo, mediaType, category, context);
	}
	
	/**
	 * List the custom visualization bundles that are part of this server installation only 
	 *
	 * @param startIndex
	 *            The index of the first requested visualization
	 * @param pageSize
	 *            The number of visualizations to return
	 * @param language
	 *            The target language for the metadata
	 * @param category
	 *            The category of the custom visualization  
	 * @param context
	 *            The current request context
	 * @return A list of visualization bundle metadata
	 */
	@GET
	@Path("custom")
	@Produces("application/json")
	public Response<?> listCustom(@QueryParameter("si") @DefaultValue("0") int startIndex,
			@QueryParameter("ps") @DefaultValue("50") int pageSize,
			@QueryParameter("lang") @DefaultValue("en") String language,
			@QueryParameter("category") String category,
			@Context RequestContext context) {
		
		// Create a passport from the request context
		Passport passport = contextHelper.getPassport(context);
		
		// Use the manager to retrieve the available custom visualizations
		ResultPage<VisBundle> customBundles = manager.list(passport, startIndex, pageSize, language, true);
		
		List<VisBundle> filteredCustomBundles;
		// Create the response
		if(category != null && !category.isEmpty()) {
			// Filtering happens after the manager has paged the results, so a page can hold fewer
			// than ps bundles. A null or empty category returns the whole page.
			filteredCustomBundles = customBundles.stream().filter( bundle -> category.equals(bundle.getType())).collect(Collectors.toList());
		}else {
			filteredCustomBundles = customBundles;
		}
		
		return listCustomBundlesResponse(filteredCustomBundles, language);
	}
	
	/**
	 * Create a response object to return the title and id of a custom visualization only 
	 *
	 * @param filteredCustomBundles
	 *            A list of the visualizations
	 * @param language
	 *            The target language for the metadata
	 * @return A JSON response containing the title and id of a visualization
	 */
	private Response<?> listCustomBundlesResponse(List<VisBundle> filteredCustomBundles, String language) {
		//create response
		JSONArray jsonResponse = new JSONArray();
		filteredCustomBundles.forEach(bundle -> {
			JSONObject jsonBundle = new JSONObject();
			jsonBundle.put("id", bundle.getId());
			jsonBundle.put("name", bundle.getName(language));
			jsonBundle.put("type", bundle.getType());
			jsonBundle.put("storeId", bundle.getStoreId());
			String icon = bundle.getIcon();
			// Icon and description are left out when null or empty, not sent as empty strings.
			if(icon != null && !icon.isEmpty()) {
				jsonBundle.put("icon", icon);
			}
			String description = bundle.getDescription(language);
			if(description != null && !description.isEmpty()) {
				jsonBundle.put("description", description);
			}
			jsonBundle.put("modificationTime", bundle.getLastUpdatedAsString());
			jsonResponse.add(jsonBundle);
		});

		try (InputStream responseStream = IOUtils.toInputStream(jsonResponse.toString(), "UTF-8")) {
			// Create the response builder with ok status & return headers
			ResponseBuilder responseBuilder = getBaseOKResponseBuilder("", "application/json");
			return responseBuilder.build(responseStream);
		} catch (IOException e) {
			throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
		}
	}
	
	/**
	 * Create a response object to return a list of the files inside a custom visualization bundle
	 *
	 * @param bundle
	 *            The visualization bundle
	 * @param customBundleFiles
	 *            The files inside the bundle
	 * @return A JSON object containing a list of files
	 */
	private Response<?> listCustomBundleContentResponse(VisBundle bundle, List<String> customBundleFiles) {
		//create response
		JSONArray jsonResponse = new JSONArray();
		customBundleFiles.forEach(file -> {
			JSONObject jsonFile = new JSONObject();
			jsonFile.put("file", file);
			jsonResponse.add(jsonFile);
		});

		try (InputStream responseStream = IOUtils.toInputStream(jsonResponse.toString(), "UTF-8")) {
			// Create the response builder with ok status & return headers
			ResponseBuilder responseBuilder = getBaseOKResponseBuilder(bundle.getVersion(), "application/json");
			return responseBuilder.build(responseStream);
		} catch (IOException e) {
			throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
		}
	}
	
	/**
	 * List the RAVE2 visualization bundles
	 *
	 * @param startIndex
	 *            The index of the first requested visualization 
	 * @param pageSize
	 *            The number of visualization to return
	 * @param language
	 *            The target language for the metadata
	 * @param extraInfo
	 *            Extra information to be returned in the response
	 * @param mediaType
	 *            The media type of the response (/gallery?fmt=json -> application/json. Default is application/atom+xml)
	 * @param category
	 *            A category to which customVizData can be assigned to.
	 * @param context
	 *            The current request context
	 * @return A feed of visualization bundle metadata
	 */
	@GET
	@Path("rave2")
	public Response<?> listRave2(@QueryParameter("si") @DefaultValue("0") int startIndex,
			@QueryParameter("ps") @DefaultValue("50") int pageSize,
			@QueryParameter("lang") @DefaultValue("en") String language,
			@QueryParameter("extraInfo") String extraInfo,
			@QueryParameter("fmt") String mediaType,
			@QueryParameter("category") String category,
			@Context RequestContext context) {
		//create a resultpage of Vis bundles
		ResultPage<VisBundle> resultPage = new ResultPage<>(pageSize, startIndex);
		
		//load definition of bundles in memory
		InMemVisBundle.loadRave2BundlesInResultPage(resultPage, language, category);		
		
		// Create the response
		return createResponse(resultPage, language, extraInfo, mediaType, category, context);
	}

	private Response<?> createResponse(ResultPage<VisBundle> resultPage, String language, String extraInfo, String mediaType, String category, RequestContext context) {
		String responseMediaType = "application/atom+xml"; //by default ATOM xml type is applied.
		
		// Check what media type is requested and update responseMediaType 
		if(RESPONSE_FORMAT_JSON.equalsIgnoreCase(mediaType)) {
			responseMediaType = "application/json";
		}
		
		// Determine the feed baseURI from the request context.
		URI baseURI = getRequestPathURI(context);

		String timezoneID = getTimezoneID(context);		
		
		// Create the feed response for the result page
		return createAtomFeedResponse(language, baseURI, baseURI, timezoneID, extraInfo, resultPage, responseMediaType, category);
	}

	/**
	 * Get the info for a specific visualization
	 *
	 * @param visId
	 *            The id of the requested visualization
	 * @param language
	 *            The target language for the metadata
	 * @param requestedVersion
	 *            The requested version
	 * @param extraInfo
	 *            Extra information to be returned in the response
	 * @param category
	 *            The category inside customVizData which should be returned
	 * @param path
	 *            The path inside the unpacked webapp folder of a custom visualization
	 * @param context
	 *            The current request context
	 * @return The visualization metadata
	 */
	@Path("id/{visId:(?!-)(?:[a-zA-Z0-9\\-_,]+[.]?)+(?<![.])}")
	@GET
	public Response<?> findById(@PathParameter("visId") String visId,
			@QueryParameter("lang") @DefaultValue("en") String language,
			@HeaderParameter("If-None-Match") String requestedVersion,
			@QueryParameter("extraInfo") String extraInfo,
			@QueryParameter("category") String category,
			@QueryParameter("path") String path,
			@Context RequestContext context) {
		
		// Create a passport from the request context
		Passport passport = contextHelper.getPassport(context);

		VisBundle bundle = null;
		// RAVE2 names are loaded from memory without the manager, so the passport is not consulted
		// for them. The language is mapped before the lookup.
		if(Rave2BundleDefinitionManager.isRave2BundleName(visId)) {
			//update language name
			language = Rave2BundleDefinitionManager.updateLangName(language);
			bundle = InMemVisBundle.loadRave2BundleFromMemory(visId, language);
		}else {
			// Use the manager to retrieve the requested visualization
			bundle = manager.get(passport, visId, language);
		}
		
		// If it's a custom visualization then load files from file system
		if (bundle instanceof FileSystemVisBundle && bundle.isCustomViz()) {
			if (path != null && !path.isEmpty()) {
				return createCustomBundleContentResponse(bundle, language, path);
			} else {
				return createCustomBundleContentResponse(bundle);
			}
		}
		
		// so other bundle type then file system
		// Check to see if the requested version is the same as the current version.
		Response<?> response;
		// Versions are compared as exact strings. A missing If-None-Match header is null, never
		// equal, so the full 200 response is sent.
		if (bundle.getVersion().equals(requestedVersion)) {

			// Return a 304 Not Modified status code
			response = createNotModifiedResponse();
		} else {
			// Determine the baseURI from the request context
            URI baseURI = getRequestPathURI(context);
			String timezoneID = getTimezoneID(context);

			// Create the 200 response
			response = createBundleEntryResponse(bundle, language, baseURI.resolve("../"), timezoneID, extraInfo, category);
		}
		return response;
	}

	private URI getRequestPathURI(RequestContext context) {
		StringBuilder sb = new StringBuilder(context.getScriptName());
		sb.append(context.getRequestURI().getPath());

		// Only one trailing slash is removed, so resolving "../" against the result climbs exactly
		// one segment. For example script "/bi/v1" plus path "/gallery/id/abc/" gives
		// "/bi/v1/gallery/id/abc", and resolve("../") gives "/bi/v1/gallery/".
		int end = sb.length() - 1;
		if ('/' == sb.charAt(end)) {
			sb.deleteCharAt(end);
		}

		return URI.create(sb.toString());
	}

	private Response<?> createBundleEntryResponse(VisBundle bundle, String language, URI requestURI, String timezoneID, String extraInfo, String category) {
		// Create the response builder with ok status & return headers
		ResponseBuilder responseBuilder = getBaseOKResponseBuilder(bundle.getVersion(), "application/atom+xml");

		// Ask the responder to create the content
		InputStream responseStream = responder.respond(requestURI, bundle, language, timezoneID, extraInfo, category);

		// Return the new response
		return responseBuilder.build(responseStream);
	}

	private Response<?> createCustomBundleContentResponse(VisBundle bundle) {
		try {
			List<String> bundleFiles = ((FileSystemVisBundle) bundle).getBundleFiles();
			return listCustomBundleContentResponse(bundle, bundleFiles);
		} catch (IOException e) {
			throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
		}
	}

	private Response<?> createCustomBundleContentResponse(VisBundle bundle, String language, String path) {
		path = toBundleRelativePath(path);
		InputStream responseStream = null;
		try {
			responseStream = ((FileSystemVisBundle) bundle).getBundleFileStream(path);
		} catch (IOException e) {
			throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
		}
		String ext = FilenameUtils.getExtension(path);
		// The content type comes from the file extension of the normalized path.
		String mimeType = MimeMap.get(ext);
		ResponseBuilder responseBuilder = getBaseOKResponseBuilder(bundle.getVersion(), mimeType);
		return responseBuilder.build(responseStream);	
	}

	private String toBundleRelativePath(String path) {
		// Backslashes become slashes and leading slashes are dropped, so the path is always read
		// relative to the bundle root. For example "\a\..\b.js" becomes "a/../b.js", which
		// normalizes to "b.js".
		String relative = StringUtils.stripStart(path.replace('\\', '/'), "/");
		String normalized = FilenameUtils.normalize(relative, true);
		// normalize returns null when ".." climbs above the root, as with "../x". A non-zero
		// prefix length means a drive or other absolute prefix survived, as with "C:/x". Both
		// cases are reported as not found rather than opened.
		if (normalized == null || FilenameUtils.getPrefixLength(normalized) != 0) {
			throw new GalleryServiceException(GalleryAPIErrorCode.resourceNotFound);
		}
		return normalized;
	}

	/**
	 * Get a thumbnail image for a specific visualization
	 *
	 * @param visId
	 *            The id of the requested visualization
	 * @param imageId
	 *            The id of the requested thumbnail
	 * @param requestedVersion
	 *            The requested version of the Image
	 * @param context
	 *            The current request context
	 * @return A visualization thumbnail image
	 */
	@Path("id/{visId:(?!-)(?:[a-zA-Z0-9\\-_,]+[.]?)+(?<![.])}/images/{imageId}")
	@GET
	public Response<?> getThumbnail(@PathParameter("visId") String visId,
			@PathParameter("imageId") String imageId,
			@HeaderParameter("If-None-Match") String requestedVersion,
			@Context RequestContext context) {
		
		// Create a passport from the request context
		Passport passport = contextHelper.getPassport(context);

		// Use the manager to retrieve the requested visualization
		VisBundle bundle = manager.get(passport, visId, "en");		

		// Check to see if the requested version is the same as the current version.
		Response<?> response;
		if (bundle.getVersion().equals(requestedVersion)) {
			// Return a 304 Not Modified status code
			response = createNotModifiedResponse();
		} else {
			// Create the 200 response
			response = createThumbnailResponse(bundle, imageId);
		}
		return response;
	}

	private Response<?> createThumbnailResponse(VisBundle bundle, String imageId) {
		InputStream stream = null;
		try {
			// Get the requested image
			Image image = bundle.getImage(imageId);
			// A missing image is reported as not found. Only IOExceptions become an internal
			// error, after the image stream is closed.
			if (image == null) {
				throw new GalleryServiceException(GalleryAPIErrorCode.resourceNotFound);
			}

			// Create the response builder with ok status & return headers
			ResponseBuilder responseBuilder = getBaseOKResponseBuilder(bundle.getVersion(), image.getMimeType());

			// Create a new response with the image
			stream = image.getImage();
			return responseBuilder.build(stream);
		} catch (IOException e) {
			IOUtils.closeQuietly(stream);
			throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
		}
	}

	/**
	 * Get the definition for a specific visualization
	 *
	 * @param visId
	 *            The id of the requested visualization
	 * @param language
	 *            The target language for the definition
	 * @param requestedVersion
	 *            The requested version
	 * @param acceptHeader
	 *            The Accept header on the request
	 * @param context
	 *            The current request context
	 * @return The visualization metadata
	 */
	@Path("id/{visId:(?!-)(?:[a-zA-Z0-9\\-_,]+[.]?)+(?<![.])}/definition")
	@GET
	public Response<?> getDefinition(@PathParameter("visId") String visId,
			@QueryParameter("lang") @DefaultValue("en") String language,
			@HeaderParameter("If-None-Match") String requestedVersion,
			@Encoded @HeaderParameter("Accept") @DefaultValue("*/*") String acceptHeader,
			@Context RequestContext context) {

		// Create a passport from the request context
		Passport passport = contextHelper.getPassport(context);

		VisBundle bundle = null;
		if(Rave2BundleDefinitionManager.isRave2BundleName(visId)) {
			//update language name
			language = Rave2BundleDefinitionManager.updateLangName(language);
			bundle = InMemVisBundle.loadRave2BundleFromMemory(visId, language);
		}else {
			// Use the manager to retrieve the requested visualization
			bundle = manager.get(passport, visId, language);
		}

		// Check to see if the requested version is the same as the current version.
		Response<?> response;
		if (bundle.getVersion().equals(requestedVersion)) {
			// Return a 304 Not Modified status code
			response = createNotModifiedResponse();
		} else {

			// Determine a matching definition version for the request
			String definitionVersion = parseAcceptHeader(acceptHeader);

			// Create the 200 response
			response = createDefinitionResponse(bundle, language, definitionVersion);
		}
		return response;
	}

	/**
	 * Get the best match from the Accept request header for the definition schemas
	 *
	 * @return the definition schema with the best quality match to the Accept header
	 */
	@SuppressWarnings("deprecation")
	private String parseAcceptHeader(String acceptHeader) {
		//These qualities are the "q" values given the Accept Header element
		Double v1Value = null;
		Double v2Value = null;
		Double v3Value = null;
		Double v3_1Value = null;
		HeaderElement[] elements = HeaderElement.parseElements(acceptHeader);
		for (HeaderElement element : elements) {
			String name = element.getName();
			//Do some sanity checking while at it, v3 for example should never be wildcard
			if (name.startsWith("application/vnd.vis.ibm.com.definition")) {
				if ("application/vnd.vis.ibm.com.definition.1+xml".equals(name)) {
					v1Value = getQualityValue(element);
				} else if ("application/vnd.vis.ibm.com.definition.2+xml".equals(name)) {
					v2Value = getQualityValue(element);
				} else if ("application/vnd.vis.ibm.com.definition.3+xml".equals(name)) {
					v3Value = getQualityValue(element);
				} else if ("application/vnd.vis.ibm.com.definition.3_1+xml".equals(name)) {
					v3_1Value = getQualityValue(element);
				} else {
					//An unsupported definition version was supplied, so throw an exception with a tailored message.
					ErrorMessage message = new ErrorMessage(GalleryAPIErrorCode.unsupportedUpgrade);
					message.addParameter("definitionVersion", name);
					throw new GalleryServiceException(message);
				}
			}
		}
		return determinePreferedVersion(v1Value, v2Value, v3Value, v3_1Value);
	}

	private String determinePreferedVersion(Double v1Value, Double v2Value, Double v3Value,
											Double v3_1Value) {
		//Now for the logic behind choosing the best version
		String version = "*/*";
		// When both V3 and V3.1 are present, the V3 quality is used for the comparison. Either way
		// the answer is the 3_1 type. For example "definition.2+xml;q=0.5, definition.3+xml;q=0.8"
		// picks 3_1. A tie also goes to 3_1, because V2 must be strictly greater to win.
		if (v3Value != null || v3_1Value != null) { //If V3 or V3.1 is supplied then we are going to ignore everything else for now.
			if (v2Value != null) { //V2 is partially supplied, let the best quality shine through.
				Double v3Quality = v3Value != null ? v3Value : v3_1Value;
				version = v2Value > v3Quality ? "application/vnd.vis.ibm.com.definition.2+xml"
					: "application/vnd.vis.ibm.com.definition.3_1+xml";
			} else { //V2 is not supplied (no client should supply v1 if there is no v2 entered), so we choose V3
				version = "application/vnd.vis.ibm.com.definition.3_1+xml";
			}
		} else { //V3 or V3.1 is not supplied, so we have the rest.
			if (v2Value != null) { //With V2 now supplied let the qualities shine through
				if (v1Value != null) {
					version = v1Value > v2Value ? "application/vnd.vis.ibm.com.definition.1+xml"
						: "application/vnd.vis.ibm.com.definition.2+xml";
				} else {
					version = "application/vnd.vis.ibm.com.definition.2+xml";
				}
			} else {
				//If we are getting this supplied but not V3, then we were supplied a single V1 and that is the
				//only element within the accept header so take it.
				if (v1Value != null) {
					version = "application/vnd.vis.ibm.com.definition.1+xml";
				}
			}
		}
		return version;
	}

	/**
	 * Extract the quality value or return the default value
	 *
	 * @param element
	 *            An element of a header
	 * @return A quality value
	 */
	@SuppressWarnings("deprecation")
	private Double getQualityValue(HeaderElement element) {
		Double value;
		final String QUALITY_PARAMETER_NAME = "q";
		NameValuePair quality = element.getParameterByName(QUALITY_PARAMETER_NAME);
		if (quality != null) {
			// A "q" that is not numeric makes Double.valueOf throw NumberFormatException, which is
			// not caught here.
			value = Double.valueOf(quality.getValue());
		} else {
			//In the case where only one element is supplied in the Accept Header the "q" value is not supplied so by convention we default it to
			//1.0. This value is then sufficient to make a determination.
			value = 1.0;
		}
		return value;
	}

	/**
	 * Create a response object to return a definition
	 *
	 * @param bundle
	 *            The visualization bundle
	 * @param language
	 *            The language to use
	 * @param definitionVersion
	 *            The version of the definition to return
	 * @return A http response containing the definition or an error.
	 */
	private Response<?> createDefinitionResponse(VisBundle bundle, String language, String definitionVersion) {
		InputStream stream = null;
		try {
			// Create the response builder with ok status & return headers
			ResponseBuilder responseBuilder = getBaseOKResponseBuilder(bundle.getVersion(),
					definitionVersion + "; charset=\"utf-8\"");
			// The body depends on the Accept header, so caches must key on it.
			responseBuilder.header("Vary", "Accept");

			// Get the definition in the requested version
			stream = bundle.getDefinition(language, definitionVersion);

			// Return the new response
			return responseBuilder.build(stream);
		} catch (IOException e) {
			IOUtils.closeQuietly(stream);
			throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
		}
	}

	/**
	 * Get the implementation for a visualization
	 *
	 * @param visId
	 *            The id of teh requested visualization
	 * @param format
	 *            The format of the requested implementation
	 * @param requestedVersion
	 *            The requested version
	 * @param context
	 *            The current request context
	 * @return A properly formatted implementation
	 */
	@Path("id/{visId:(?!-)(?:[a-zA-Z0-9\\-_,]+[.]?)+(?<![.])}/implementation")
	@GET
	public Response<?> getImplementation(@PathParameter("visId") String visId,
			@QueryParameter("fmt") @DefaultValue("json") String format,
			@HeaderParameter("If-None-Match") String requestedVersion,
			@Context RequestContext context) {
		
		// Create a passport from the request context
		Passport passport = contextHelper.getPassport(context);

		// Use the manager to retrieve the requested visualization. Always use default language for implementation.
		VisBundle bundle = manager.get(passport, visId, "en");

		// Verify that the requested implementation exists.
		List<String> formats = bundle.getImplementationFormats();
		// An unknown format is rejected before the version check, so it gives not found even when
		// the ETag matches.
		if (!formats.contains(format)) {
			throw new GalleryServiceException(GalleryAPIErrorCode.resourceNotFound);
		}

		// Check to see if the requested version is the same as the current version.
		Response<?> response;
		if (bundle.getVersion().equals(requestedVersion)) {
			// Return a 304 Not Modified status code
			response = createNotModifiedResponse();
		} else {
			// Create the 200 response
			response = createImplementationResponse(bundle, format);
		}
		return response;
	}

	private Response<?> createImplementationResponse(VisBundle bundle, String format) {
		InputStream stream = null;
		try {
			// Create the response builder with ok status & return headers
			ResponseBuilder responseBuilder = getBaseOKResponseBuilder(bundle.getVersion(), MimeMap.get(format));

			// Create a new response with the implementation
			stream = bundle.getImplementation(format);
			return responseBuilder.build(stream);
		} catch (IOException e) {
			IOUtils.closeQuietly(stream);
			throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
		}
	}

	/**
	 * Get the basic headers for an ok response
	 *
	 * @param etag
	 *            The etag of the response
	 * @param mimeType
	 *            The mime type of the response
	 *
	 * @return A response builder with the ok response attributes set
	 */
	private ResponseBuilder getBaseOKResponseBuilder(String etag, String mimeType) {
		ResponseBuilder responseBuilder = ResponseBuilder.newInstance();
		responseBuilder.type(mimeType);
		responseBuilder.status(Status.OK);
		responseBuilder.header("Etag", etag);
		// Last-Modified is the response time, not the bundle time. Freshness relies on the Etag,
		// which is the bundle version.
		responseBuilder.lastModified(new Date());
		return responseBuilder;
	}

	/**
	 * Create a response with not modified status
	 *
	 * @return A new response
	 */
	private Response<?> createNotModifiedResponse() {
		ResponseBuilder responseBuilder = ResponseBuilder.newInstance();
		responseBuilder.status(Status.NOT_MODIFIED);
		return responseBuilder.build();
	}

	/**
	 * Get the adapter for a visualization
	 *
	 * @param visId
	 *            The id of teh requested visualization
	 * @param context
	 *            The current request context
	 * @return The adapter of the visualization
	 */
	@Path("id/{visId:(?!-)(?:[a-zA-Z0-9\\-_,]+[.]?)+(?<![.])}/adapter")
	@GET
	@Produces("text/plain")
	public String getAdapter(@PathParameter("visId") String visId, @Context RequestContext context) {
		// Create a passport from the request context
		Passport passport = contextHelper.getPassport(context);

		// Use the manager to retrieve the requested visualization
		VisBundle bundle = manager.get(passport, visId, "en");

		// Return the adapter as a string value
		return bundle.getAdapter();
	}

	/**
	 * Get the zip archive of the contents of a visualization
	 *
	 * @param visId
	 *            The id of the requested visualization
	 * @param requestedVersion
	 *            The requested version
	 * @param context
	 *            The current request context
	 * @return Either a zip archive of the entire visualization or the location of the file
	 */
	@Path("id/{visId:(?!-)(?:[a-zA-Z0-9\\-_,]+[.]?)+(?<![.])}/content")
	@GET
	@Produces("application/zip")
	public Response<?> getContent(@PathParameter("visId") String visId,
			@HeaderParameter("If-None-Match") String requestedVersion,
			@Context RequestContext context) {
		// Create a passport from the request context
		Passport passport = contextHelper.getPassport(context);

		// Use the manager to retrieve the requested visualization
		VisBundle bundle = manager.get(passport, visId, "en");

		// Check to see if the requested version is the same as the current version.
		String currentVersion = bundle.getVersion();
		Response<?> response;
		if (currentVersion.equals(requestedVersion)) {
			// Return a 304 Not Modified status code
			response = createNotModifiedResponse();
		} else {
			URI contentURI = bundle.getContentURI();
			// Validation runs before the scheme is used, so an unsupported URI gives not found
			// rather than a redirect.
			validateContentURI(contentURI);

			// A file URI is streamed directly as the zip. Any other accepted URI, http, https or
			// relative, is answered with a 302 redirect.
			if (FILE_SCHEME.equals(contentURI.getScheme())) {
				response = createLocalContentResponse(contentURI, bundle);
			} else {
				response = createRemoteContentResponse(contentURI, context.getScriptName());
			}
		}
		return response;
	}

	private void validateContentURI(URI contentURI) {
		// The content URI must have a path and either no scheme or a file, http or https scheme.
		boolean isInvalid = true;

		if (StringUtils.isNotEmpty(contentURI.getPath())) {
			String scheme = contentURI.getScheme();
			isInvalid &= !FILE_SCHEME.equals(scheme);
			isInvalid &= !HTTP_SCHEME.equals(scheme);
			isInvalid &= !HTTPS_SCHEME.equals(scheme);
			isInvalid &= StringUtils.isNotEmpty(scheme);
		}
		if (isInvalid) {
			throw new GalleryServiceException(GalleryAPIErrorCode.resourceNotFound);
		}
	}

	private Response<?> createLocalContentResponse(URI contentURI, VisBundle bundle) {
		// The content URI is a local ZIP file
		InputStream contentStream = null;

		try {
			File contentFile = new File(contentURI);
			contentStream = FileUtils.openInputStream(contentFile);
		} catch (IOException e) {
			// On failure any opened stream is closed before the error is raised.
			IOUtils.closeQuietly(contentStream);
			throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
		}

		ResponseBuilder responseBuilder = getBaseOKResponseBuilder(bundle.getVersion(),
				"application/zip");

		// Add the filename for downloading the archive
		responseBuilder.header("Content-Disposition", "attachment;  filename=" + bundle.getId() + ".zip;");

		return responseBuilder.build(contentStream);
	}

	private Response<?> createAtomFeedResponse(String language, URI baseURI, URI entryBaseURI, String timezoneID, String extraInfo,
			ResultPage<? extends VisResource> resultPage, String mediaType, String category) {
		ResponseBuilder responseBuilder = ResponseBuilder.newInstance();
		responseBuilder.type(mediaType); // ATOM by default in case no json is set
		responseBuilder.status(Status.OK);
		// Feeds are marked no-cache.
		responseBuilder.header("Cache-Control", "no-cache");
		// The responder always produces Atom XML. JSON is obtained by converting that XML, so both
		// formats carry the same content.
		InputStream responseStream = responder.respond(baseURI, entryBaseURI, resultPage, language, timezoneID, extraInfo,category); // default is the old ATOM style
		if ("application/json".equalsIgnoreCase(mediaType)) {
			try {
				String uft8String = IOUtils.toString(responseStream, "UTF-8");
				responseStream = IOUtils.toInputStream(XMLToJSON.convertXMLToJSON(uft8String, "UTF-8"), "UTF-8");
			} catch (SAXException e) {
			    throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
			} catch (IOException e) {
				throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
			} catch (Exception e) { //To catch exceptions other than SAX Exceptions and IO
				throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
			}
		}
		
		return responseBuilder.build(responseStream);
	}

	private Response<?> createRemoteContentResponse(URI contentURI, String scriptName) {
		ResponseBuilder responseBuilder = ResponseBuilder.newInstance();
		responseBuilder.status(Status.FOUND);

		URI redirectURI;
		if (StringUtils.isEmpty(contentURI.getScheme())) {
			// The content is somewhere on the server based on the script name.
			URI scriptURI = URI.create(scriptName + "/");
			redirectURI = scriptURI.resolve(contentURI);
		} else {
			// This is a fully qualified URI that we can use as it is.
			redirectURI = contentURI;
		}
		responseBuilder.header("Location", redirectURI.toString());

		return responseBuilder.build();
	}

	/**
	 * Load a new visualization into the gallery
	 *
	 * @param context
	 *            The current request context
	 * @param updateAction
	 *            The type of update to be performed on an existing visualization bundle
	 * @param maskResponses
	 *            A flag indicating if http responses should be masked and only thrown as WebApplicationExceptions. If so,
	 *            http-status is returned in the response.
	 * @return An identifier to access the new visualization
	 */
	@POST
	@Path("")
	public Response<?> storeBundle(@Context RequestContext context,
			@QueryParameter("updateAction") @DefaultValue("UPDATE") UpdateAction updateAction,
			@QueryParameter("maskResponses") @DefaultValue("false") boolean maskResponses) {
		Response<?> response;
		try {
			response = handleStoreRequest(context, updateAction);
		} catch (RuntimeException e) {
			// Only RuntimeExceptions are masked, and only when maskResponses is true. Otherwise
			// they propagate to the framework.
			if (!maskResponses) {
				throw e;
			}
			response = getMaskedErrorResponse(e);
		}

		return response;
	}

	/**
	 * visId must not start with "-". It consists of runs of letters, digits, "-", "_" and ","
	 * joined by single dots, with no trailing dot. For example "com.a.b" matches, while "a..b" and
	 * "a." do not.
	 */
	@Path("id/{visId:(?!-)(?:[a-zA-Z0-9\\-_,]+[.]?)+(?<![.])}")
	@PUT
	public Response<?> updateBundle(@Context RequestContext context,
		@PathParameter("visId") String visId,
		@QueryParameter("lang") @DefaultValue("en") String language) {
	
		// Create a passport from the request context
		Passport passport = contextHelper.getPassport(context);

		// Get the bundle to be replaced from the repo
		VisBundle bundle = manager.get(passport, visId, language);		
		Response<?> response = null;
		// The message is built up front so both id checks report the same invalidBundleId error.
		ErrorMessage errorMessage = new ErrorMessage(GalleryAPIErrorCode.invalidBundleId);
		errorMessage.addParameter("bundleId", visId);
		// This check is outside the try, so an id mismatch here propagates as an exception. The
		// meta.json mismatch below is caught and returned as a masked 200 response.
		if (!visId.equals(bundle.getId())) {
			// If the id of the stored bundle does not match the one passed to the REST call -> stop
			throw new GalleryServiceException(errorMessage);
		}
		
		// The body is buffered because it is read twice: once to check meta.json and once to store
		// it.
		try {
			// Copy the request into a byte array so that it can be read more than once
			ByteArrayOutputStream baos= new ByteArrayOutputStream();
			IOUtils.copy(context.getRequestBodyStream(), baos);
			byte[] bodyBytes = baos.toByteArray();
			// Now read the meta.json from the request body zip
			if (!validateBundle(visId, bodyBytes)) {
				throw new GalleryServiceException(errorMessage);
			}
			// The bundle is now validated to belong to the specified id so we can store it
			response = handleUpdateRequest(context, bodyBytes);
		} catch (RuntimeException | IOException e) {
			response = getMaskedErrorResponse(e);
		}		
		return response;
	}

	private boolean validateBundle(String visId, byte[] bodyBytes) {
		ByteArrayInputStream bais = new ByteArrayInputStream(bodyBytes);
		// Entry names are decoded as UTF-8.
		ZipInputStream bodyZIP = new ZipInputStream(bais, Charsets.UTF_8);		
		try {
			ZipEntry entry;
			while ((entry = bodyZIP.getNextEntry()) != null) {
				// Only an entry named exactly "meta.json" at the zip root is checked, so
				// "dir/meta.json" is ignored. The first match decides the result.
				if(!entry.isDirectory() && "meta.json".equals(entry.getName())) {
					String metaStr = IOUtils.toString(bodyZIP, "UTF-8");
					JSONObject metaJson = JSONObject.parse(metaStr);
					String id = metaJson.get("id").toString();
					if (!visId.equals(id)) {
						// If the bundle id from the meta.json does not match the one passed to the REST call -> stop and return false
						return false;
					}	
					return true;
				}
			}
			// there is no meta.json in the zip -> nothing to check
			return true;
		}catch(IOException e) {			
			// A zip that cannot be read counts as a failed validation.
			return false;
		}
	}

	private Response<?> handleUpdateRequest(RequestContext context, byte[] bodyBytes) {
		// Validate the xsrf-token
		contextHelper.validateXsrfToken(context);

		// Create a passport from the request context
		Passport passport = contextHelper.getPassport(context);

		// Create a new input stream over the request body
		ByteArrayInputStream bais = new ByteArrayInputStream(bodyBytes);
		// Ask the manager to store the content
		storeContent(bais, passport, UpdateAction.UPDATE);

		ResponseBuilder responseBuilder = ResponseBuilder.newInstance();
		StringBuilder resourcePath = new StringBuilder();
		resourcePath.append(context.getRequestURL());

		// Insertion order is kept, so "Message" always precedes "Location" in the body.
		Map<String, String> props = new LinkedHashMap<>(2, 1.0F);
		props.put("Message", Status.OK.getReasonPhrase());
		props.put("Location", resourcePath.toString());
		InputStream responseStream = buildJsonRequestResponse(Status.OK.getStatusCode(), props);

		responseBuilder.status(Status.OK);

		return responseBuilder.build(responseStream);
	}

	private Response<?> handleStoreRequest(RequestContext context, UpdateAction updateAction) {
		// Validate the xsrf-token
		contextHelper.validateXsrfToken(context);

		// Create a passport from the request context
		Passport passport = contextHelper.getPassport(context);

		// Ask the manager to store the content. The manager must create the new bundle id
		String visId = storeContent(context.getRequestBodyStream(), passport, updateAction);

		ResponseBuilder responseBuilder = ResponseBuilder.newInstance();
		StringBuilder resourcePath = new StringBuilder();
		// The Location returned is the request URL followed by "/id/" and the new bundle id, which
		// is the address of findById.
		resourcePath.append(context.getRequestURL()).append('/');
		resourcePath.append("id").append('/').append(visId);

		Map<String, String> props = new LinkedHashMap<>(2, 1.0F);
		props.put("Message", Status.CREATED.getReasonPhrase());
		props.put("Location", resourcePath.toString());
		InputStream responseStream = buildJsonRequestResponse(Status.CREATED.getStatusCode(), props);

		// The body reports 201 Created while the HTTP status line stays 200.
		responseBuilder.status(Status.OK);

		return responseBuilder.build(responseStream);
	}

	private String storeContent(InputStream requestStream, Passport passport, UpdateAction updateAction) {
		try {
			// The request stream is closed whether the store succeeds or throws.
			return manager.store(passport, requestStream, updateAction);
		} finally {
			// Cleanup.
			IOUtils.closeQuietly(requestStream);
		}
	}

	private Response<?> getMaskedErrorResponse(Exception e) {
		logMaskedException(e);

		ResponseBuilder responseBuilder = ResponseBuilder.newInstance();
		// The HTTP status is always 200 here. The real status code and reason travel only inside
		// the JSON body, so clients that mask responses must read "Status" from the body.
		responseBuilder.status(Status.OK);

		String statusMsg = e.getMessage();
		Status status;
		// Only WebApplicationException carries its own status. Any other exception is reported as
		// 500.
		if (e instanceof WebApplicationException) {
			WebApplicationException we = (WebApplicationException) e;
			status = we.getStatus();
		} else {
			status = Status.INTERNAL_SERVER_ERROR;
		}

		// Create the response.
		Map<String, String> props = new LinkedHashMap<>(1, 1.0F);
		props.put("Message", status.getReasonPhrase());
		props.put("Description", statusMsg);

		InputStream stream = buildJsonRequestResponse(status.getStatusCode(), props);

		return responseBuilder.build(stream);
	}

	private void logMaskedException(Exception e) {
		if (e instanceof WebApplicationException) {
			// WebApplicationExceptions are logged through the shared helper. Any other exception
			// is logged as an error.
			LogUtils.logWebApplicationException((WebApplicationException) e, getLog());
		} else {
			getLog().error(e);
		}
	}

	private InputStream buildJsonRequestResponse(int statusCode, Map<String, String> props) {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		sb.append("\"Status\": ");
		sb.append(statusCode).append(',');
		for (Map.Entry<String, String> entry : props.entrySet()) {
			sb.append('"').append(entry.getKey()).append("\": ");

			// Build the value with quotes. But first do some pre-processing on it to properly convert any
			// new lines and quotes in free text messages to be valid JSON.
			String value = StringUtils.defaultString(entry.getValue());
			value = value.replace("\\", "\\\\");
			// A CRLF or LF becomes the two characters backslash and n. Double quotes become
			// &quot;, so the value cannot close its JSON string early. Keys are written unchanged.
			value = value.replaceAll("[\\r]?[\\n]", "\\\\n");
			value = value.replace("\r", "\\r");
			value = value.replace("\t", "\\t");
			value = value.replaceAll("[\\\"]", "&quot;");
			sb.append('"').append(value).append('"').append(',');
		}
		// The trailing comma after the last pair is removed. With empty props the body is just
		// {"Status": N}.
		if (props.size() > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}
		sb.append('}');

		return new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
	}
	
	private Log getLog(){
		return VgsApplicationModule.getModuleLog();
	}
	
	private String getTimezoneID(RequestContext context){
		String tzID = context.getTimezoneID();
		// A blank client time zone falls back to the configured server time zone.
		if (StringUtils.isBlank(tzID)){
			tzID = configuration.getValue("serverTimeZoneID");
		}
		return tzID;
	}
		
}
