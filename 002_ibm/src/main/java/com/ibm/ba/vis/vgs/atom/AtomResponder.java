/*
 * Builds Atom XML responses for the gallery, either a paged feed of resources or a single
 * standalone entry. Both respond methods write through a fresh Abdera StreamWriter into an
 * in-memory buffer. They hand each resource to the entry writer that VisEntryWriterFactory picks
 * for its runtime class. They then strip empty default namespace declarations and return the UTF-8
 * bytes as a stream. The feed path writes a preamble with id, title, author, update time and
 * paging links before the entries, then closes the feed and document; any IOException becomes an
 * internal server error.
 */
package com.ibm.ba.vis.vgs.atom;

import com.ibm.ba.vis.vgs.bundle.NullBundle;
import com.ibm.ba.vis.vgs.bundle.VisResource;
import com.ibm.ba.vis.vgs.gallery.GalleryResponder;
import com.ibm.ba.vis.vgs.gallery.cache.ResultPage;
import com.ibm.norbevia.rs.core.Status;
import com.ibm.norbevia.rs.core.WebApplicationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.abdera.Abdera;
import org.apache.abdera.writer.StreamWriter;
import org.apache.abdera.writer.WriterFactory;
import org.apache.commons.lang.StringUtils;

public class AtomResponder implements GalleryResponder {
	
	static final String GALLERY_TITLE = "Visualization Gallery";
	static final String VIS_DEFINITION_MIME = "application/vnd.vis.ibm.com.definition";
	static final String REL_VIS_ADAPTER = "vis.adapter";
	static final String REL_VIS_IMPLEMENTATION = "vis.implementation";
	static final String REL_VIS_DEFINITION = "vis.definition";
	static final String DEFAULT_AUTHOR = "ibm.com";
	/**
	 * Start index used by the first link, and the floor that the previous link is clamped to.
	 */
	private static final int DEFAULT_START_INDEX = 0;
	/**
	 * A new StreamWriter is made from this factory on every call, so no writer state is shared
	 * between requests.
	 */
	private final WriterFactory writerFactory;
	private final VisEntryWriterFactory entryWriterFactory;
	
	public AtomResponder() {
		this(Abdera.getNewWriterFactory(), new VisEntryWriterFactory());
	}
	
	/**
	 * Package-private so both factories can be supplied directly instead of the Abdera and default
	 * instances.
	 */
	AtomResponder(WriterFactory writerFactory, VisEntryWriterFactory entryWriterFactory) {
		this.writerFactory = writerFactory;
		this.entryWriterFactory = entryWriterFactory;
	}
	
	@Override
	public InputStream respond(URI baseURI, URI entryBaseURI, ResultPage<? extends VisResource> resultPage, String language, String timezoneID, String extraInfo, String category) {
		try {
			StreamWriter feedWriter = writerFactory.newStreamWriter();
			feedWriter.setAutoclose(true);
			feedWriter.setAutoflush(true);
			feedWriter.setAutoIndent(true);
			
			//Use a baos since we need to post-process the output before sending to the client.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// ByteArrayOutputStream keeps its contents readable after close, so the buffer can
			// still be read even if the writer closes its output.
			feedWriter.setOutputStream(buffer);
			
			// The order matters: the preamble starts the document and feed, the entries go inside
			// the feed, and the postamble closes both.
			writeFeedPreamble(feedWriter, baseURI, resultPage, language);
			for (VisResource visResource : resultPage) {
				// NullBundle placeholders in the page are skipped, so they produce no entry at
				// all.
				if ( ! (visResource instanceof NullBundle)) {
					// full is false here, so a VisBundle gets the shorter BundleEntryWriter form,
					// with links built from entryBaseURI.
					writeEntry(feedWriter, visResource, entryBaseURI, false, language, timezoneID, extraInfo, category);
				}
			}
			writeFeedPostamble(feedWriter);
			
			// Strip the empty default namespace declarations from the output.
			buffer.flush();
			// The literal regex removes every occurrence of xmlns="" anywhere in the output, and
			// UTF-8 is used in both directions.
			String bufferStr = buffer.toString("UTF-8").replaceAll("xmlns=\"\"", "");
			return new ByteArrayInputStream(bufferStr.getBytes("UTF-8"));
		} catch (IOException e) {
			//Make sure the exception trickles up to the client.
			throw new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR);
		}
	}
	
	@Override
	public InputStream respond(URI baseURI, VisResource resource, String language, String timezoneID, String extraInfo, String category) {
		try {
			StreamWriter feedWriter = writerFactory.newStreamWriter();
			feedWriter.setAutoclose(true);
			feedWriter.setAutoflush(true);
			feedWriter.setAutoIndent(true);
			
			//Use a baos since we need to post-process the output before sending to the client.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			feedWriter.setOutputStream(buffer);
			
			feedWriter.startDocument();
			writeEntry(feedWriter, resource, baseURI, true, language, timezoneID, extraInfo, category);
			feedWriter.endDocument();
			
			// Strip the empty default namespace declarations from the output.
			buffer.flush();
			String bufferStr = buffer.toString("UTF-8").replaceAll("xmlns=\"\"", "");
			return new ByteArrayInputStream(bufferStr.getBytes("UTF-8"));
		} catch (IOException e) {
			//Make sure the exception trickles up to the client.
			throw new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR);
		}
	}
	
	
	@SuppressWarnings("unchecked")
	private <T extends VisResource> void writeEntry(StreamWriter feedWriter, T visResource, URI entryBaseURI, boolean full, String language, String timezoneID, String extraInfo, String category) {
		// The writer is chosen by the resource's runtime class, so a VisBundle subtype still gets
		// a bundle writer.
		VisEntryWriter<? super T> entryWriter =  entryWriterFactory.newWriter((Class<T>)visResource.getClass(), feedWriter, full, language, timezoneID, extraInfo, category);
		entryWriter.writeEntry(visResource, entryBaseURI);
	}
	
	private void writeFeedPreamble(StreamWriter feedWriter, URI baseURI, ResultPage<? extends VisResource> resultPage, String language) {
		feedWriter.startDocument();
		
		feedWriter.startFeed();
		feedWriter.writeId("vis.ibm.com:2013:gallery");
		feedWriter.writeTitle(GALLERY_TITLE);
		feedWriter.writeAuthor(DEFAULT_AUTHOR);
		feedWriter.writeUpdated(new Date());
		
		// The self link repeats the current start index and page size.
		feedWriter.writeLink(getSelfLink(baseURI, resultPage, language), "self", "application/atom+xml");
		feedWriter.writeLink(getFirstLink(baseURI, resultPage, language), "first", "application/atom+xml");
		// Previous and next links are written only when the page reports a neighbour.
		if (resultPage.hasPrevious()) {
			feedWriter.writeLink(getPrevLink(baseURI, resultPage, language), "previous", "application/atom+xml");
		}
		if (resultPage.hasNext()) {
			feedWriter.writeLink(getNextLink(baseURI, resultPage, language), "next", "application/atom+xml");
		}
	}
	
	private String getSelfLink(URI baseURI, ResultPage<?> resultPage, String language) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseURI);
		appendQueryParams(sb, language, resultPage.getStartIndex(), resultPage.getPageSize());
		return sb.toString();
	}
	
	private String getFirstLink(URI baseURI, ResultPage<?> resultPage, String language) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseURI);
		appendQueryParams(sb, language, DEFAULT_START_INDEX, resultPage.getPageSize());
		return sb.toString();
	}
	
	private String getPrevLink(URI baseURI, ResultPage<?> resultPage, String language) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseURI);
		int pageSize = resultPage.getPageSize();
		// Steps back one page and clamps at zero: for example, start 10 with page size 25 gives
		// -15, which becomes 0.
		int startIndex = resultPage.getStartIndex() - pageSize;
		startIndex = startIndex < 0 ? DEFAULT_START_INDEX : startIndex;
		appendQueryParams(sb, language, startIndex, pageSize);
		return sb.toString();
	}
	
	private String getNextLink(URI baseURI, ResultPage<?> resultPage, String language) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseURI);
		int pageSize = resultPage.getPageSize();
		// Steps forward one page with no upper bound, for example start 20 and size 10 gives 30;
		// it is only called when hasNext is true.
		int startIndex = resultPage.getStartIndex() + pageSize;
		appendQueryParams(sb, language, startIndex, pageSize);
		return sb.toString();
	}
	
	private StringBuilder appendQueryParams(StringBuilder sb, String lang, int startIndex, int pageSize) {
		// LinkedHashMap keeps the order si, ps, lang; a capacity of 3 with load factor 1 holds all
		// three entries without resizing.
		Map<String, Object> queryParams = new LinkedHashMap<>(3, 1f);
		
		// A negative start index, a page size of zero or less, and a null or empty language are
		// each left out of the query.
		if (startIndex >= 0) {
			queryParams.put("si", startIndex);
		}
		if (pageSize > 0 ) {
			queryParams.put("ps", pageSize);
		}
		if (StringUtils.isNotEmpty(lang)) {
			queryParams.put("lang", lang);
		}
		if (queryParams.size() > 0) {
			sb.append("?");
			for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
				// Values are appended through their string form, with a trailing & after each
				// pair.
				sb.append(entry.getKey()).append("=").append(entry.getValue());
				sb.append("&");
			}
			// Drops the final &, so 0, 10 and "en" give "?si=0&ps=10&lang=en"; when the map is
			// empty, nothing at all is appended.
			sb.deleteCharAt(sb.length() -1);
		}
		return sb;
	}
	
	/**
	 * Mirrors writeFeedPreamble by closing the feed before the document.
	 */
	private void writeFeedPostamble(StreamWriter feedWriter) {
		feedWriter.endFeed();
		feedWriter.endDocument();
	}
}
