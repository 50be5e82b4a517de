/*
 * Implements VisBundle with no content and no state. Each String, stream, Image, Date and URI
 * getter returns null, each list or set getter returns an empty collection, each setter drops its
 * argument, and isCustomViz answers false. Callers can loop over its collections without a null
 * check, but must check the other results. Setting a store id or a version and reading it back
 * still gives null.
 */
package com.ibm.ba.vis.vgs.bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * A bundle that holds nothing: the place of a bundle that could not be had. Subclasses tell what
 * went wrong through the members they override.
 */
public class NullBundle implements VisBundle {

	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getName(String language) {
		return null;
	}

	@Override
	public String getDescription(String language) {
		return null;
	}

	@Override
	public String getTooltip(String language) {
		return null;
	}

	@Override
	public String getOutputType() {
		return null;
	}

	@Override
	public List<I18NString> getTags() {
		// Collections.emptyList is shared and immutable, so a caller that adds to the returned
		// tags gets UnsupportedOperationException.
		return Collections.emptyList();
	}

	@Override
	public String getAuthor() {
		return null;
	}

	@Override
	public InputStream getDefinition(String language, String definitionVersion) throws IOException {
		// Returns null instead of throwing, even though the signature allows IOException, so
		// callers must test for null before reading.
		return null;
	}

	@Override
	public InputStream getDefinition(String language, String definitionVersion, String element) throws IOException {
		return null;
	}

	@Override
	public InputStream getImplementation(String format) throws IOException {
		return null;
	}

	@Override
	public List<String> getImplementationFormats() {
		return Collections.emptyList();
	}

	@Override
	public List<Image> getImages() {
		return Collections.emptyList();
	}

	@Override
	public List<Image> getImages(String relType) {
		return Collections.emptyList();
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
	public String getLastUpdatedAsString() {
		return null;
	}

	@Override
	public void setLastUpdatedAsString(String lastUpdated) {
	}

	@Override
	public String getType() {
		return null;
	}

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public String getStoreId() {
		return null;
	}

	/**
	 * Keeps nothing, so getStoreId stays null after this call.
	 */
	@Override
	public void setStoreId(String storeId) {
	}

	@Override
	public String getAdapter() {
		return null;
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public void setVersion(String version) {
	}

	@Override
	public URI getContentURI() {
		return null;
	}

	@Override
	public void setContentURI(URI contentURI) {
	}

	@Override
	public List<DataSetInfo> getDataSetInfoList() {
		return Collections.emptyList();
	}

	@Override
	public Set<String> getLanguages() {
		return Collections.emptySet();
	}

	@Override
	public boolean isCustomViz() {
		return false;
	}
}
