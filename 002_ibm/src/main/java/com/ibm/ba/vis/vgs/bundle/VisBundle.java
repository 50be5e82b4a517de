package com.ibm.ba.vis.vgs.bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A visualization bundle: its metadata, definition, implementation and images.
 */
public interface VisBundle extends VisResource {

	/**
	 * Bundle ids: letters, digits, '-', '_' and ',' in dot-separated parts, not starting with '-'.
	 */
	Pattern BUNDLE_ID_PATTERN = Pattern.compile("(?!-)(?:[a-zA-Z0-9\\-_,]+[.]?)+(?<![.])");

	String getDescription(String language);

	String getTooltip(String language);

	String getOutputType();

	List<I18NString> getTags();

	String getAuthor();

	/**
	 * The definition in the given definition media type (or "*&#47;*" for its own version), its
	 * texts in the given language.
	 */
	InputStream getDefinition(String language, String definitionVersion) throws IOException;

	/**
	 * As getDefinition, only the part under the first element named element.
	 */
	InputStream getDefinition(String language, String definitionVersion, String element) throws IOException;

	InputStream getImplementation(String format) throws IOException;

	List<String> getImplementationFormats();

	List<Image> getImages();

	List<Image> getImages(String relType);

	Image getImage(String imageId);

	Date getLastUpdated();

	void setLastUpdated(Date lastUpdated);

	String getLastUpdatedAsString();

	void setLastUpdatedAsString(String lastUpdated);

	String getType();

	String getIcon();

	String getStoreId();

	void setStoreId(String storeId);

	String getAdapter();

	String getVersion();

	void setVersion(String version);

	URI getContentURI();

	void setContentURI(URI contentURI);

	List<DataSetInfo> getDataSetInfoList();

	Set<String> getLanguages();

	boolean isCustomViz();
}
