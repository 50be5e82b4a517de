/*
 * Presents a bundle held in memory by the renderer library through the VisBundle interface.
 * loadRave2BundleFromMemory checks the id, builds the bundle with a normalised language and calls
 * load. readDetails then reads that language's definition XML, chooses a chart or visualization
 * info builder from the root element name, and copies label, description, tooltip, author, tags,
 * data sets and output type into fields. The metadata getters only return those fields, so load
 * must run before they are used. The three-argument getDefinition feeds the same definition
 * through DefinitionParser. Image, implementation, store and timestamp members return null or do
 * nothing.
 */
package com.ibm.ba.vis.vgs.gallery.mem;

import com.ctc.wstx.stax.WstxEventFactory;
import com.ctc.wstx.stax.WstxInputFactory;
import com.ctc.wstx.stax.WstxOutputFactory;
import com.ibm.ba.vis.schema.definition.Rave2BundleDefinitionManager;
import com.ibm.ba.vis.vgs.bundle.DataSetInfo;
import com.ibm.ba.vis.vgs.bundle.I18NString;
import com.ibm.ba.vis.vgs.bundle.Image;
import com.ibm.ba.vis.vgs.bundle.VisBundle;
import com.ibm.ba.vis.vgs.error.ErrorMessage;
import com.ibm.ba.vis.vgs.error.GalleryAPIErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;
import com.ibm.ba.vis.vgs.gallery.cache.ResultPage;
import com.ibm.ba.vis.vgs.gallery.fs.ChartDefinitionInfoBuilder;
import com.ibm.ba.vis.vgs.gallery.fs.InfoBuilder;
import com.ibm.ba.vis.vgs.gallery.fs.VisualizationDefinitionInfoBuilder;
import com.ibm.ba.vis.vgs.parser.DefinitionParser;
import com.ibm.ba.vis.vgs.resources.ResourceManager;
import com.ibm.rave.bundles.nativeImpl.BundleLookup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * A wrapper to provide the VisBundle interface for the VGS
 */
public class InMemVisBundle implements VisBundle {

	private static final String ZIP_FORMAT = "zip";
	private static final String JSON_FORMAT = "json";
	
	/**
	 * This fixed-size list is shared by every instance and is returned as is by
	 * getImplementationFormats, with json ahead of zip.
	 */
	private static final List<String> DEFAULT_FORMATS = Arrays.asList(new String[]{ JSON_FORMAT, ZIP_FORMAT });	
	private List<I18NString> tags;
	private List<DataSetInfo> datasetInfoList;
	
	/*
	 * bundleID is defined as the visualization name
	 */
	private String bundleName;
	
	/**
	 * This is the single language the bundle was loaded in. readDetails reads the definition in
	 * it, and getLanguages reports only this value.
	 */
	private String lang;
	private I18NString nameResource;
	private I18NString descriptionResource;
	private I18NString tooltipResource;
	private String author;
	private String adapter;
	/**
	 * The value stays at "version=1" until setVersion replaces it.
	 */
	private String version = "version=1";
	private URI contentURI;
	/**
	 * The empty string stands until readDetails stores the builder's output type.
	 */
	private String outputType = "";
	private ResourceManager resourceManager;
	/**
	 * Only the three-argument getDefinition uses this parser.
	 */
	private DefinitionParser parser;
	
	/*
	 * In-Memory Rave2 Bundle
	 */
	public InMemVisBundle(String bundleName, String lang) {
		this.bundleName = bundleName;
		this.lang = lang;
		// An empty URI rather than null is stored here. setContentURI ignores null, so
		// getContentURI never returns null.
		this.contentURI = URI.create("");
		
		XMLOutputFactory outputFactory = new WstxOutputFactory();
		XMLEventFactory eventFactory = new WstxEventFactory();
		
		// The parser gets the input factory from createXMLInputFactory, which refuses entity
		// resolution, along with Woodstox output and event factories.
		parser = new DefinitionParser(createXMLInputFactory(), outputFactory, eventFactory);
	}
	
	/*
	 * load all In-Memory Rave2 Bundles and filter by category related to language
	 */
	public static void loadRave2BundlesInResultPage(ResultPage<VisBundle> bundles, String language, String category) {
		List<String> bundleNames = BundleLookup.getBundleIds();
		for (String name: bundleNames) {
			List<String> bundleConfigIDs = Rave2BundleDefinitionManager.getRave2BundleConfigIDs(name);
			for (String configID: bundleConfigIDs) {
				// The id follows the "bundleName,configID" form that loadRave2BundleFromMemory
				// expects. Each configuration of each bundle is loaded as a separate bundle.
				VisBundle bundle = loadRave2BundleFromMemory(name + "," + configID, language);
				// A null category adds every loaded bundle with no filtering.
				if (category == null) {
					bundles.add(bundle);
				} else {
					List<I18NString> tags = bundle.getTags();
					
					for(I18NString tag:tags){
						// The tag's value in the requested language must equal the category
						// exactly, including case. The break adds the bundle only once, even when
						// several of its tags match.
						if (tag.getValue(language).equals(category)) {
							bundles.add(bundle);
							break;
						}
					}
				}
			}
		}
	}
	
	/*
	 * 
	 * @param bundleNameWithConfigID taking the convention bundleName,bundleConfigName
	 *
	 */
	public static VisBundle loadRave2BundleFromMemory(String bundleNameWithConfigID, String language) {
		// The language is normalised before it is stored. The bundle is parsed straight away, so
		// load errors surface here as a GalleryServiceException. An id that the renderer library
		// does not hold is not found.
		if (!Rave2BundleDefinitionManager.isRave2Bundle(bundleNameWithConfigID)) {
			// The error carries the requested id as its bundleId parameter.
			ErrorMessage errorMessage = new ErrorMessage(GalleryAPIErrorCode.requestedBundleNotFound);
			errorMessage.addParameter("bundleId", bundleNameWithConfigID);
			throw new GalleryServiceException(errorMessage);
		}
		InMemVisBundle bundle = new InMemVisBundle(bundleNameWithConfigID, Rave2BundleDefinitionManager.updateLangName(language));
		bundle.load();
		return bundle;
	}
	
	/**
	 * Entity references are left unreplaced. The resolver throws on every lookup, so a document
	 * that names an external entity fails to parse instead of having it fetched.
	 */
	private static XMLInputFactory createXMLInputFactory() {
    	XMLInputFactory inputFactory = new WstxInputFactory();
    	
    	inputFactory.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, false);
    	inputFactory.setProperty(XMLInputFactory.RESOLVER, new XMLResolver()
    	{
    		public Object resolveEntity(String publicID, String systemID,
		                String baseURI, String namespace) throws XMLStreamException
    		{
    			throw new XMLStreamException("Access to denied to publicID=" + publicID +
    						", systemID=" + systemID + ".");
			}
    	});
    	
    	return inputFactory;
    }
	
	@Override
	public String getName(String language) {
		// This throws if load has not set nameResource.
		return nameResource.getValue(language);
	}

	@Override
	public String getDescription(String language) {
		return descriptionResource.getValue(language);
	}

	@Override
	public String getTooltip(String language) {
		String tooltip=tooltipResource.getValue(language );
		// A null, empty or whitespace-only tooltip falls back to the description. For example, a
		// tooltip of "  " returns getDescription(language).
		if(StringUtils.isBlank(tooltip)){
			tooltip=getDescription(language);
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
	public InputStream getDefinition(String lang, String definitionVersion)
			throws IOException {
		
		// Only bundleName and lang select the definition. definitionVersion plays no part, and the
		// text is returned as UTF-8 bytes.
		String definition = Rave2BundleDefinitionManager.getOneLangRave2OneBundleDefinition(this.bundleName, lang);
		
		return IOUtils.toInputStream(definition, "UTF-8");
	}
	
	public InputStream getDefinitionStream(String language) throws IOException {
		// The empty version string has no effect, since the two-argument getDefinition does not
		// read it.
		return getDefinition(language,"");
	}

	@Override
	public InputStream getImplementation(String format) throws IOException {
		return null;
	}

	@Override
	public List<String> getImplementationFormats() {
		return DEFAULT_FORMATS;
	}

	@Override
	public List<Image> getImages() {
		return null;
	}

	@Override
	public List<Image> getImages(String relType) {
		return null;
	}

	@Override
	public Image getImage(String imageId) {
		return null;
	}

	@Override
	public Date getLastUpdated() {
		return null;
	}

	@Override
	public void setLastUpdated(Date lastUpdated) {
		
	}

	@Override
	public String getId() {
		return this.bundleName;
	}

	@Override
	public String getAdapter() {
		return this.adapter;
	}

	@Override
	public String getVersion() {
		return version;
	}
	
	@Override
	public void setVersion(String version) {
		this.version=version;		
	}

	@Override
	public URI getContentURI() {
		return contentURI;
	}
	
	@Override
	public void setContentURI(URI contentURI) {
		// A null argument keeps the current URI.
		if(contentURI!=null)
			this.contentURI=contentURI;
	}

	@Override
	public List<DataSetInfo> getDataSetInfoList() {
		return this.datasetInfoList;
	}

	@Override
	public Set<String> getLanguages() {
		// Each call builds a new mutable set that contains only lang.
		return new HashSet<String>(Arrays.asList(new String[]{lang}));
	}
	
	public void load() {
		// setLastUpdated stores nothing, so the real work of load is readDetails.
		setLastUpdated(new Date());
		this.readDetails();
	}
	
	private void readDetails() {
		InputStream definitionStream = null;
		
		try {
			InfoBuilder builder = null;
			definitionStream = getDefinitionStream(lang);
			SAXReader reader = new SAXReader();
			// external entities are never resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        Document doc = reader.read(definitionStream);
	    	Node root=doc.getRootElement();
			
			// The root name is compared ignoring case. Every other root name, including an
			// unexpected one, goes to the visualization builder.
			if ("chartTypeDefinition".equalsIgnoreCase(root.getName())) {
				builder = new ChartDefinitionInfoBuilder(this.resourceManager, root);
			} else {
				builder = new VisualizationDefinitionInfoBuilder(this.resourceManager, root);
				
				// Only visualization definitions are checked. An isValid of "false" in any case
				// rejects the bundle, and a missing attribute is accepted.
				Attribute isValid = (Attribute) root.selectSingleNode("@isValid");
				if (isValid != null && isValid.getValue().equalsIgnoreCase("false")) {
					throw new GalleryServiceException(GalleryAPIErrorCode.invalidVisCustomizerBundle);
				}
			}
			
			// The fields are set one after another. If a later builder call throws, the fields
			// assigned before it keep their new values.
			this.adapter = builder.getAdapter();
			this.nameResource = builder.getName();
			this.descriptionResource = builder.getDescription();
			this.tooltipResource = builder.getTooltip();
			this.author = builder.getAuthor();
			this.tags = builder.getTags();
			this.datasetInfoList = builder.getDataSetInfo();
			this.outputType = builder.getOutputType();
			
		} catch (GalleryServiceException gse) {
			// A GalleryServiceException keeps its own error, gains unableToLoadBundle, and is
			// rethrown. Any other exception is wrapped under unableToLoadBundle.
			gse.addError(GalleryAPIErrorCode.unableToLoadBundle);
			throw gse;
		} catch (Exception e) {
			throw new GalleryServiceException(GalleryAPIErrorCode.unableToLoadBundle, e);
		} finally {
			// The stream is closed whether parsing succeeds or fails. It is still null if
			// getDefinitionStream threw.
			IOUtils.closeQuietly(definitionStream);
		}
	}

	@Override
	public InputStream getDefinition(String language, String definitionVersion,
			String element) throws IOException {
		
		// Unlike the two-argument getDefinition, this overload normalises the language on every
		// call.
		language = Rave2BundleDefinitionManager.updateLangName(language);
		
		InputStream definitionStream = null;
		try {
			String definition = Rave2BundleDefinitionManager.getOneLangRave2OneBundleDefinition(this.bundleName, language);
			definitionStream = new ByteArrayInputStream(definition.getBytes("UTF-8"));
			
			// The parser returns the part of the definition selected by element. Any failure, an
			// IOException included, reaches the caller as an unableToLoadBundle
			// GalleryServiceException.
			return parser.parse(definitionStream, language, resourceManager, element);

		} catch (Exception e) {
			throw new GalleryServiceException(GalleryAPIErrorCode.unableToLoadBundle, e);
		} finally {
			IOUtils.closeQuietly(definitionStream);
		}
	}

	@Override
	public boolean isCustomViz() {
		// Bundles from memory always report false.
		return false;
	}

	@Override
	public String getType() {
		return null;
	}
	
	@Override
	public String getIcon(){
		return null;
	}

	@Override
	public String getStoreId() {
		return null;
	}

	@Override
	public void setStoreId(String storeId) {
			
		
	}

	@Override
	public String getLastUpdatedAsString() {
		return null;
	}

	@Override
	public void setLastUpdatedAsString(String lastUpdated) {
		
	}
}
