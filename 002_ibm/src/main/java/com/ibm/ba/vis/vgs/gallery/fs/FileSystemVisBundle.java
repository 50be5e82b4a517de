/*
 * Exposes the metadata and files of one bundle directory for the gallery API. load must run before
 * the metadata getters return anything. It records the directory's modification time and reads
 * either meta.json, which marks the bundle as a custom visualization, or definition.xml, whose
 * root element selects an InfoBuilder that supplies the id, name, tags and other fields.
 * Definitions pass through the DefinitionManager for upgrade and translation, using the resource
 * manager prepared from the resources directory. Images, implementation files and language lists
 * are read straight from the directory on each call.
 */
package com.ibm.ba.vis.vgs.gallery.fs;

import com.ibm.ba.vis.vgs.bundle.DataSetInfo;
import com.ibm.ba.vis.vgs.bundle.DefinitionManager;
import com.ibm.ba.vis.vgs.bundle.I18NString;
import com.ibm.ba.vis.vgs.bundle.Image;
import com.ibm.ba.vis.vgs.bundle.VisBundle;
import com.ibm.ba.vis.vgs.error.ErrorMessage;
import com.ibm.ba.vis.vgs.error.GalleryAPIErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;
import com.ibm.ba.vis.vgs.gallery.cache.CompressionUtil;
import com.ibm.ba.vis.vgs.resources.ResourceManager;
import com.ibm.ba.vis.vgs.resources.ResourceManagerFactory;
import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * A VisBundle implementation for file system based bundle stores. The main responsibility of the VisBundle is to
 * locate metadata in the proper bundle location and extract and format it for the ReST API.
 */
public class FileSystemVisBundle implements VisBundle {

	private static final String ZIP_FORMAT = "zip";
	private static final String JSON_FORMAT = "json";
	static final String DEFAULT_LANG = "en";

	/**
	 * Captures the locale suffix before .properties: msg_fr.properties gives fr, and
	 * msg_zh_CN.properties gives zh_CN.
	 */
	private static final Pattern LANG_PROP_PATTERN = Pattern.compile("(?:[_](?:(([a-zA-Z]{2}[_]?){1,2}(?:_\\w*)?)))[.]properties$");
	private static final List<String> DEFAULT_FORMATS = Arrays.asList(JSON_FORMAT, ZIP_FORMAT);
	private final ResourceManagerFactory resourceFactory;
	private final DefinitionManager definitionManager;
	private final File bundleDirectory;
	private List<I18NString> tags;
	private List<DataSetInfo> datasetInfoList;
	private String bundleId;
	private String bundleType;
	private String bundleIcon;
	private String storeId;
	private I18NString nameResource;
	private I18NString descriptionResource;
	private I18NString tooltipResource;
	private String author;
	private String adapter;
	private String version;
	private URI contentURI;
	private Date lastUpdated;
	private String lastUpdatedAsString;
	private String outputType;
	private boolean customViz = false;
	private String tenant;

	/**
	 * Set only when readDetails takes the definition.xml path; it is passed to the
	 * DefinitionManager for translation.
	 */
	private ResourceManager resourceManager;
	
	/**
	 * @param definitionManager the definition manager to use for this bundle
	 * @param resourceFactory the factory providing the bundle's resource manager
	 * @param bundleDirectory the directory holding the bundle
	 */
	public FileSystemVisBundle(DefinitionManager definitionManager, ResourceManagerFactory resourceFactory, File bundleDirectory) {
		this.definitionManager = definitionManager;
		this.resourceFactory = resourceFactory;
		
		this.bundleDirectory = bundleDirectory;
		// Starts as an empty URI and setContentURI ignores null, so getContentURI never returns
		// null.
		this.contentURI = URI.create("");
	}
	
	@Override
	public String getName(String language) {
		return nameResource != null ? nameResource.getValue(language) : null;
	}

	public void setName(String name) {
		this.nameResource = new I18NString(null, null, name);
	}


	@Override
	public String getDescription(String language) {
		return descriptionResource != null ? descriptionResource.getValue(language) : null;
	}
	
	public void setDescription(String description) {
		this.descriptionResource = new I18NString(null, null, description);
	}
	
	
	@Override
	public String getTooltip(String language) {
		// A blank or null tooltip value falls back to the description in the same language.
		String tooltip = tooltipResource.getValue(language);
		if (StringUtils.isBlank(tooltip)) {
			tooltip = this.getDescription(language);
		}
		return tooltip;
	}
	@Override
	public String getOutputType() {
		return outputType;
	}

	@Override
	public List<I18NString> getTags() {
		return tags;
	}

	@Override
	public String getAuthor() {
		return author;
	}
	
	@Override
	public InputStream getDefinition(String language, String definitionVersion) throws IOException {
		InputStream definitionStream = null;
		
		// Each call opens definition.xml afresh and closes it in finally once upgradeAndTranslate
		// has returned; an UnsupportedOperationException from the manager becomes
		// unsupportedUpgrade, naming the requested version.
		try {	
			definitionStream = getDefinitionStream();
			return definitionManager.upgradeAndTranslate(definitionStream, definitionVersion, language, resourceManager);
		} catch (UnsupportedOperationException e) {
			ErrorMessage message = new ErrorMessage(GalleryAPIErrorCode.unsupportedUpgrade);
			message.addParameter("definitionVersion", definitionVersion);
			throw new GalleryServiceException(message, e);
		} finally {
			IOUtils.closeQuietly(definitionStream);
		}
	}
	
	@Override
	public InputStream getDefinition(String language, String definitionVersion, String element) throws IOException {
		InputStream definitionStream = null;
		
		// Works like the two-argument form but asks the manager for the single named element.
		try {	
			definitionStream = getDefinitionStream();
			return definitionManager.upgradeAndTranslate(definitionStream, definitionVersion, language, resourceManager, element);
		} catch (UnsupportedOperationException e) {
			ErrorMessage message = new ErrorMessage(GalleryAPIErrorCode.unsupportedUpgrade);
			message.addParameter("definitionVersion", definitionVersion);
			throw new GalleryServiceException(message, e);
		} finally {
			IOUtils.closeQuietly(definitionStream);
		}
	}

	

	@Override
	public InputStream getImplementation(String format) throws IOException {
		InputStream implIs = null;
		
		try {
			File implementation = new File(bundleDirectory, "implementation." + JSON_FORMAT);

			if (ZIP_FORMAT.equals(format)) {
				File compressedImplementation = new File(bundleDirectory, "implementation." + ZIP_FORMAT);
				// Locking on the class serialises zip creation across all bundles, so two requests
				// never write implementation.zip at once; the zip is built only once and reused
				// after that.
				synchronized (getClass()) {
					if (!compressedImplementation.exists()) {
						compressImplementation(implementation, compressedImplementation);
					}
				}
				implIs = FileUtils.openInputStream(compressedImplementation);
			} else {
				implIs = FileUtils.openInputStream(implementation);
			}
		} catch (IOException e) {
			// A stream that was already opened is closed before rethrowing; on success the caller
			// owns the returned stream and must close it.
			IOUtils.closeQuietly(implIs);
			throw e;
		}
		return implIs;
	}
	
	private void compressImplementation(File jsonSrcFile, File compressedDestFile) throws IOException {
		// Checked again inside the lock because another thread may have created the file while
		// this one was waiting.
		if (!compressedDestFile.exists()) {
			CompressionUtil.compress(jsonSrcFile, compressedDestFile);
		}
	}

	

	@Override
	public List<String> getImplementationFormats() {
		return DEFAULT_FORMATS;
	}
	
	@Override
	public List<Image> getImages() {
		return getImages(null);
	}

	@Override
	public List<Image> getImages(String relType) {
		File imageDir = new File(bundleDirectory, "images");
		File[] imageFiles = imageDir.listFiles();
		// A missing images directory yields an immutable empty list.
		List<Image> images = Collections.emptyList();
		
		if (imageFiles != null) {
			
			images = new ArrayList<>(imageFiles.length);
			for (File file:imageFiles) {
				FileSystemImage image = new FileSystemImage();
				image.load(file);
				
				// A null relType keeps every image; otherwise the prefix before the first
				// underscore must match exactly, so chart matches chart_64.png.
				if (relType == null || relType.equals(image.getRelType())) {
					images.add(image);
				}
			
			}
			
		}
		
		return images;
	}

	@Override
	public Image getImage(String imageId) {
		FileSystemImage image = null;
		File imageDir = new File(bundleDirectory, "images");
		// The id is a file name inside images; a missing file gives null rather than an error.
		File imageFile = new File(imageDir, imageId);
		if (imageFile.exists()) {
			image = new FileSystemImage();
			image.load(imageFile);
		}
		return image;
	}

	@Override
	public Date getLastUpdated() {
		return lastUpdated;
	}
	
	@Override
	public String getLastUpdatedAsString() {
		return lastUpdatedAsString;
	}

	/**
	 * Sets the last updated date for the viz; null values are ignored.
	 * 
	 * @param lastUpdated
	 *            the last updated Date
	 */
	@Override
	public void setLastUpdated(Date lastUpdated) {
		if (lastUpdated != null) {
			this.lastUpdated = lastUpdated;
		}
	}
	/**
	 * Sets the last updated timestamp in string representation
	 */
	@Override
	public void setLastUpdatedAsString(String lastUpdatedAsString) {
		this.lastUpdatedAsString = lastUpdatedAsString;
	}

	@Override
	public String getId() {
		return bundleId;
	}

	@Override
	public String getType() {
		return bundleType;
	}

	@Override
	public String getIcon() {
		return bundleIcon;
	}
	
	@Override
	public String getStoreId() {
		return this.storeId;
	}

	@Override
	public String getAdapter() {
		return adapter;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}
	
	@Override
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	@Override
	public URI getContentURI() {
		return contentURI;
	}

	@Override
	public void setContentURI(URI contentURI) {
		if (contentURI != null) {
			this.contentURI = contentURI;
		}
	}

	@Override
	public List<DataSetInfo> getDataSetInfoList() {
		return datasetInfoList;
	}
	
	@Override
	public Set<String> getLanguages() {
		// Custom visualizations report only the default language, en.
		if (customViz) {
			Set<String> langList = new HashSet<String>();
			langList.add(DEFAULT_LANG);
			return langList;
		} else {
			File resourceDir = new File(bundleDirectory, "resources");
			String[] propsFileNames = resourceDir.list(MsgPropertiesFilter.INSTANCE); 
			Set<String> langList;
			
			// With no msg*.properties files the result is an empty set, not en.
			if ((propsFileNames != null) && (propsFileNames.length > 0)) {
				langList = extractLangList(propsFileNames);
			} else {
				langList = Collections.emptySet();
			}
			return langList;
		}
	}
	
	@Override
	public boolean isCustomViz(){
		return customViz;
	}
	
	public void load() {
		// The directory timestamp is recorded before reading, so lastUpdated is set even if
		// readDetails throws.
		setLastUpdated(new Date(bundleDirectory.lastModified()));	
		readDetails();
	}

	private Set<String> extractLangList(String[] propsFileNames) {
		Set<String> langList = new HashSet<String>(propsFileNames.length + 1);
		for (String fileName : propsFileNames) {
			Matcher matcher = LANG_PROP_PATTERN.matcher(fileName);
			// A file without a locale suffix, such as msg.properties, stands for the default
			// language; for example, msg.properties and msg_de.properties together give {en, de}.
			if (matcher.find()) {
				String lang = matcher.group(1);
				if (lang != null) {
					langList.add(lang);
				}
			} else {
				langList.add(DEFAULT_LANG);
			}
		}
		
		if (langList.isEmpty()) {
			langList.add(DEFAULT_LANG);
		}
		
		return langList;
	}

	/**
	 * Read the meta.json file of a custom bundle, or else the definition.xml file, and store its contents to the
	 * instance.
	 */
	private void readDetails() {
		InputStream definitionStream = null;
		InputStream metaStream = null;

		try {
			SAXReader reader = new SAXReader();
			// bundle definitions come from uploads; do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			metaStream = getBundleFileStream("meta.json");

			// When meta.json exists, definition.xml is neither validated nor parsed; the finally
			// block still closes the meta stream after this return.
			if(metaStream != null){
				readDetailsCustomBundle(metaStream, reader);
				return;
			} 
			
			// Validation runs before parsing, so a bundle the DefinitionManager rejects is never
			// read further.
			definitionManager.validate(this);
			definitionStream = getDefinitionStream();
			Document doc = reader.read(definitionStream);
			Node root = doc.getRootElement();

		
			// The resource manager must exist before a builder is created, since both builders
			// receive it.
			prepareResourceManager();
			
			InfoBuilder builder = null;
			// The root element name, compared case-insensitively, picks the builder; any other
			// root is treated as a visualization definition.
			if("chartTypeDefinition".equalsIgnoreCase(root.getName())){
				builder = new ChartDefinitionInfoBuilder(resourceManager, root);
			} else {
				builder = new VisualizationDefinitionInfoBuilder(resourceManager, root);
				Attribute isValid = (Attribute) root.selectSingleNode("@isValid");
				// Visualization definitions explicitly marked isValid="false" are refused, while a
				// missing attribute is accepted.
				if(isValid != null && isValid.getValue().equalsIgnoreCase("false")){
					throw new GalleryServiceException(GalleryAPIErrorCode.invalidVisCustomizerBundle);
				}
			}
			
			
			String id = builder.getId();
			//an empty bundle id is not validated
			if(!id.isEmpty()){
				validateId(id);
			}
			
			this.bundleId = id;
			this.adapter = builder.getAdapter();
			this.nameResource = builder.getName();
			this.descriptionResource = builder.getDescription();
			this.tooltipResource = builder.getTooltip();
			this.author = builder.getAuthor();
			this.tags = builder.getTags();
			this.datasetInfoList = builder.getDataSetInfo();
			this.outputType = builder.getOutputType();
			
		} catch (GalleryServiceException gse) {
			// Service errors keep their own codes and gain unableToLoadBundle; any other
			// exception, including a ClassCastException from a meta.json value that is not a
			// string, is wrapped with that code.
			gse.addError(GalleryAPIErrorCode.unableToLoadBundle);
			throw gse;
		} catch (Exception e) {
			throw new GalleryServiceException(GalleryAPIErrorCode.unableToLoadBundle, e);
		} finally {
			IOUtils.closeQuietly(definitionStream);
			IOUtils.closeQuietly(metaStream);
		}
	}


	/**
	 * Read info from the meta.json file of a custom bundle.
	 * @param metaStream
	 * @param reader
	 * @throws IOException 
	 * @throws DocumentException 
	 */
	private void readDetailsCustomBundle(InputStream metaStream, SAXReader reader) throws IOException, DocumentException {
		// Set first, so the bundle counts as custom even when the required fields below turn out
		// to be missing.
		customViz = true;
		if(metaStream != null){
			JSONObject obj = (JSONObject) JSON.parse(metaStream);
			String name = (String) obj.get("name");
			this.bundleId = (String) obj.get("id");
			this.bundleType = (String) obj.get("type");
			
			// name, id and type are required; a missing or empty one fails with
			// invalidBundleFormat, to which readDetails then adds unableToLoadBundle.
			if (isNullOrEmpty(name) || isNullOrEmpty(bundleId) || isNullOrEmpty(bundleType)) {
				throw new GalleryServiceException(GalleryAPIErrorCode.invalidBundleFormat);
			}
			
			this.nameResource = new I18NString(null, null, name);
			this.descriptionResource = new I18NString(null, null, (String) obj.get("description"));

			this.bundleIcon = (String) obj.get("icon");
			
			// Custom bundles reuse their name as the tooltip.
			this.tooltipResource = nameResource;
		}
	}

	private boolean isNullOrEmpty(String value) {
		return (value == null) || value.isEmpty();
	}

	private void prepareResourceManager() {
		File resourceDir = new File(bundleDirectory, "resources");
		resourceManager = resourceFactory.getResourceManager(resourceDir);
	}

	
	
	/**
	 * Ensure the bundle ID matches the allowed bundle ID pattern.
	 * @param id
	 */
	private void validateId(String id) {
		Matcher idMatcher = BUNDLE_ID_PATTERN.matcher(id);
		// matches requires the whole id to fit the pattern, not just part of it.
		if (!idMatcher.matches()) {
			ErrorMessage errorMessage = new ErrorMessage(GalleryAPIErrorCode.invalidBundleId);
			errorMessage.addParameter("bundleId", id);
			throw new GalleryServiceException(errorMessage);
		}
	}

	public InputStream getDefinitionStream() throws IOException {
		File definition = new File(bundleDirectory, "definition.xml");
		// A missing definition.xml raises missingBundleDefinition rather than an IO error; the
		// caller closes the returned stream.
		if (!definition.exists()) {
			throw new GalleryServiceException(GalleryAPIErrorCode.missingBundleDefinition);
		}
		return FileUtils.openInputStream(definition);
	}
	
	public InputStream getBundleFileStream(String path) throws IOException{
		File bundleFile = new File(bundleDirectory, path);
		// Returns null rather than throwing when the file is absent, which readDetails relies on
		// to detect custom bundles.
		return bundleFile.exists() ? new BufferedInputStream(FileUtils.openInputStream(bundleFile)) : null;
	}
	
	public List<String> getBundleFiles() throws IOException {
		// Walks subdirectories too and strips the directory path plus one separator, so
		// /g/abc/images/a.png under /g/abc becomes images/a.png; try-with-resources closes the
		// walk stream.
		try(Stream<Path> dirStream = Files.walk(Paths.get(bundleDirectory.getAbsolutePath()))) {
		     return dirStream.filter(Files::isRegularFile)
		    		 .map(p -> p.toString().substring(this.bundleDirectory.getAbsolutePath().length()+1))
		    		 .collect(Collectors.toList());
		}
	}

	public String getTenant() {
		return tenant;
	}

	public void setTenant(String tenant) {
		this.tenant = tenant;
		
	}
	
	
}
