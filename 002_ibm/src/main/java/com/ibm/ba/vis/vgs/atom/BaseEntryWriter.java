package com.ibm.ba.vis.vgs.atom;

import com.ibm.ba.vis.vgs.bundle.VisResource;

import java.net.URI;

import org.apache.abdera.writer.StreamWriter;
import org.apache.commons.lang.StringUtils;

/**
 * Writes one Atom entry per resource: title, id, the subclass info, then links only when a
 * resource prefix was given. A resource that fails isValid writes nothing at all, not even an
 * empty entry.
 */
abstract class BaseEntryWriter<T extends VisResource> implements VisEntryWriter<T> {
	
	/** The prefix for the resource IDs. This is used by the {@link #buildLinkURI(VisResource, URI)}. */
	private final String resourcePrefix;
	
	/** The stream writer to use. */
	private final StreamWriter feedWriter;
	
	/** The language to write out. */
	private final String language;
	
	/** extraInfo to write out */
	private final String extraInfo;
	
	protected final String category;
	
	BaseEntryWriter(String resourcePrefix, StreamWriter feedWriter,  String language, String extraInfo, String category) {
		this.resourcePrefix = resourcePrefix;
		this.feedWriter = feedWriter;
		this.language = language;
		this.extraInfo = extraInfo;
		this.category = category;
	}
	
	String getResourcePrefix() {
		return resourcePrefix;
	}
	
	StreamWriter getFeedWriter() {
		return feedWriter;
	}
	
	String getLanguage() {
		return language;
	}
	
	String getCategory() {
		return category;
	}
	
	String getExtraInfo() {
		// Never returns null, so callers can call equals on the result directly.
		return extraInfo == null ? "" : extraInfo;
	}
	
	/**
	 * Writes the resource to the atom feed.
	 * @param visResource The resource to write.
	 * @param requestURI The URI that was requested. This verbatim path is used to generate the resource specific absolute URIs.
	 */
	@Override
	public void writeEntry(T visResource, URI requestURI) {
		if (isValid(visResource)) {
			addAfterVerify(visResource, requestURI);
		}
	}
	
	protected boolean isValid(T visResource) {
		if(visResource != null) {
			return true;
		}
		else
			return false;
	}
	
	private void addAfterVerify(T visResource, URI requestURI) {
		getFeedWriter().startEntry();
		
		//Write the info
		String resourceName = visResource.getName(getLanguage());
		String resourceId = visResource.getId();
		// Falls back to the id when the localized name is null or empty.
		if (StringUtils.isNotEmpty(resourceName)) {
			getFeedWriter().writeTitle(resourceName);
		} else {
			getFeedWriter().writeTitle(resourceId);
		}
		getFeedWriter().writeId(resourceId);
		writeEntryInfo(visResource);
		
		//Maybe write the links
		if (hasLinks()) {
			writeEntryLinks(visResource, requestURI);
		}
		
		getFeedWriter().endEntry();
	}
	
	abstract void writeEntryInfo(T visResource);
	abstract void writeEntryLinks(T visResource, URI requestURI);
	
	boolean hasLinks() {
		// A null prefix, as DefaultEntryWriter passes, means no links are written.
		return resourcePrefix != null;
	}
	
	/**
	 * Uses only the path, so any query on requestURI is dropped. For example, path /vis/gallery
	 * with prefix id/ and id a gives /vis/gallery/id/a, and a trailing slash is not doubled.
	 */
	String buildLinkURI(VisResource visResource, URI requestURI) {
		StringBuilder sb = new StringBuilder();
		sb.append(requestURI.getPath());
		if ('/' != sb.charAt(sb.length() - 1)) {
			sb.append('/');
		}
		sb.append(getResourcePrefix()).append(visResource.getId());
		return sb.toString();
	}
	
	String getLangQueryParam(String language) {
		// Returns "" or a string starting with '?', so it can only be the first query parameter
		// appended.
		return language == null ? "" : "?lang=" + getLanguage();
	}	
	String getExtraInfoQueryParam(String extraInfo) {
		return extraInfo == null ? "" : "?extraInfo=" + extraInfo;
	}	
}
