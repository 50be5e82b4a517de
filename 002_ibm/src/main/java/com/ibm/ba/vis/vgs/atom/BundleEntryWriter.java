/*
 * Writes short-form Atom entries for VisBundle resources, as used in feed listings. An entry is
 * written only when one of the bundle's tags matches the requested category. It carries bundle
 * metadata and chart-namespace extension elements, then alternate, definition, icon and category
 * links, plus a content element pointing at the zip. The "id/" prefix makes hasLinks true. For
 * custom visualizations both hooks return at once, so the entry has only the title and id written
 * by the base class.
 */
package com.ibm.ba.vis.vgs.atom;

import com.ibm.ba.vis.schema.definition.Rave2BundleDefinitionManager;
import com.ibm.ba.vis.vgs.bundle.I18NString;
import com.ibm.ba.vis.vgs.bundle.Image;
import com.ibm.ba.vis.vgs.bundle.VisBundle;

import java.io.InputStream;
import java.net.URI;
import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.abdera.model.Text;
import org.apache.abdera.writer.StreamWriter;
import org.apache.commons.io.IOUtils;

class BundleEntryWriter extends BaseEntryWriter<VisBundle> {
	static final String ICON_REL_TYPE = "icon";
	static final String PREVIEW_REL_TYPE = "preview";
	static final String VIS_DEFINITION_MIME = "application/vnd.vis.ibm.com.definition";
	static final String REL_VIS_ADAPTER = "vis.adapter";
	static final String REL_VIS_IMPLEMENTATION = "vis.implementation";
	static final String REL_VIS_DEFINITION = "vis.definition";
	static final String ELE_TAB_SLOTS = "slots";
	
	BundleEntryWriter(StreamWriter feedWriter, String language, String extraInfo, String category) {
		// With the "id/" prefix, links take the form <request path>/id/<bundle id>.
		super("id/", feedWriter, language, extraInfo, category);
	}
	
	@Override
	void writeEntryInfo(VisBundle visBundle) {
		// Custom visualizations get no extra info; the base class has already written the title
		// and id.
		if(visBundle.isCustomViz()){
			return;
		}
		
		//Write bundle id and config id
		String id = visBundle.getId();
		// A compound id such as "b,c" is split into bundleID "b" and configID "c", with any
		// further parts ignored; an id without a comma writes none of these three elements.
		if(id.contains(",")){
			String[] parts = id.split(",");
			getFeedWriter().writeText("bundleID", Text.Type.TEXT, parts[0]);
			getFeedWriter().writeText("configID", Text.Type.TEXT, parts[1]);
			getFeedWriter().writeText("label", Text.Type.TEXT, visBundle.getName(this.getLanguage()));
		}
		Date date = visBundle.getLastUpdated();
		if(date != null) 
			getFeedWriter().writeUpdated(date);
		getFeedWriter().writeSummary(visBundle.getDescription(getLanguage()));
		getFeedWriter().writeAuthor(visBundle.getAuthor());
		
		// getExtraInfo turns null into "", so only an extraInfo of exactly "slots" adds the slots
		// definition.
		if (getExtraInfo().equals(ELE_TAB_SLOTS)) {
			// read Extra Definition 
			getFeedWriter().writeText(new QName(VisEntryWriter.CHART_NS, ELE_TAB_SLOTS), Text.Type.TEXT, readExtraDef(visBundle));
		}
		//Write tooltip
		getFeedWriter().writeText(new QName(VisEntryWriter.CHART_NS, "tooltip"), 
				Text.Type.TEXT, visBundle.getTooltip(getLanguage()));
		// write output type
		getFeedWriter().writeText(new QName(VisEntryWriter.CHART_NS, "outputType"), Text.Type.TEXT, visBundle.getOutputType());
		
	}
	
	/**
	 * Reads the bundle's "slots" definition as UTF-8 text; a null stream or any exception yields
	 * "", and the stream is closed in every case.
	 */
	private String readExtraDef(VisBundle visBundle) {
		InputStream stream = null;
		try {
			stream = visBundle.getDefinition(getLanguage(), "*/*", ELE_TAB_SLOTS);
			if (stream == null) {
				return "";
			}
			return IOUtils.toString(stream, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(stream);
		}
		return "";
	}

	@Override
	protected boolean isValid(VisBundle visBundle) {
		return hasCategory(visBundle.getTags(), getLanguage(), getCategory());
	}
	
	@Override
	void writeEntryLinks(VisBundle visBundle, URI requestURI) {
		if(visBundle.isCustomViz()){
			return;
		}
		// Evaluates to "" when the language is null, otherwise to "?lang=" followed by the
		// language.
		String langQueryParm = getLangQueryParam(getLanguage());
		// write link URI
		String linkURI = buildLinkURI(visBundle, requestURI);
		// For example, request path /vis/gallery, id abc and language en give
		// /vis/gallery/id/abc?lang=en.
		getFeedWriter().writeLink(linkURI + langQueryParm, "alternate", "application/atom+xml");
		// write definition
		getFeedWriter().writeLink(linkURI + "/definition" + langQueryParm, REL_VIS_DEFINITION, VIS_DEFINITION_MIME);
		
		// The short form passes only icon-type images; CompleteEntryWriter adds the previews.
		writeImageLinks(visBundle.getId(), linkURI, visBundle.getImages(ICON_REL_TYPE));
		// write tags
		writeTags(visBundle.getTags(), getLanguage());
			
		// Writes an empty content element whose src points at the bundle's zip.
		getFeedWriter().startContent("application/zip", linkURI + "/content");
		getFeedWriter().endContent();
			
	}
	
	/**
	 * A null or blank category matches every bundle; otherwise the tags are compared in the given
	 * language, ignoring case.
	 */
	private boolean hasCategory(List<I18NString> tagList, String language, String expectedCategory) {
		if (expectedCategory == null || expectedCategory.trim().length() == 0) {
			return true;
		}
		for (I18NString object : tagList) {
			if ( expectedCategory.equalsIgnoreCase(object.getValue(language))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rave2 bundles ignore the images list. The path drops "rave2", the bundle name is swapped for
	 * a relative library path, and the bundle id before the comma is appended. For example,
	 * "/vis/gallery/rave2/id/b,c" becomes "/vis/gallery/id/../../../../../lib/rave/current/b/".
	 */
	void writeImageLinks(String bundleName, String linkURI, List<Image> images) {
		if (Rave2BundleDefinitionManager.isRave2BundleName(bundleName)) {
			// special treatment for Rave2, as its icon and previews are predefined
			// define the path to Rave2 bundle configs in library
			String path = linkURI.replace("gallery/rave2", "gallery")
					.replace(bundleName, "../../../../../lib/rave/current");
			// keep only the bundle id, without the config id
			path += '/' + bundleName.split(",")[0] + '/';
			// the preview file names come from Rave2BundleDefinitionManager
			List<String> previews = Rave2BundleDefinitionManager.getRave2BundleConfigPreviews(bundleName);
			for (String preview : previews) {
				// The file-name suffix picks the size, and any unrecognised suffix falls back to
				// the 48-pixel icon.
				if (preview.endsWith("_icon_48.svg")) {
					writeRave2ImageLink(path + preview, 48);
				} else if (preview.endsWith("_preview_320.svg")) {
					writeRave2ImageLink(path + preview, 320);
				} else if (preview.endsWith("_preview_500.svg")) {
					writeRave2ImageLink(path + preview, 500);
				} else {
					writeRave2ImageLink(path + preview, 48);
				}
			}
		} else {
			// normal treatment for other vis
			linkURI = linkURI.replace("gallery/rave1", "gallery");
			// Outside Rave2, each image is linked under <linkURI>/images/<name>, after
			// "gallery/rave1" has been collapsed to "gallery".
			for (Image image : images) {				 
				writeImageLink(linkURI, image);
			}
		}
	}
	
	/**
	 * Size 48 gives an icon link; 320 gives a 320x320 preview, and any other size gives a 500x500
	 * preview; the type is always image/svg.
	 */
	private void writeRave2ImageLink(String linkURI, int size) {
		getFeedWriter().startElement(new QName(VisEntryWriter.ATOM_NS, "link"));
		getFeedWriter().writeAttribute("href", linkURI);				
		switch (size) {
		case 48: 
			// inline image needs rel type "icon"
			getFeedWriter().writeAttribute("rel", ICON_REL_TYPE);
			getFeedWriter().writeAttribute("sizes", "48x48");
			break;
		case 320: 
			// image previews need rel type "preview"
			getFeedWriter().writeAttribute("rel", PREVIEW_REL_TYPE);
			getFeedWriter().writeAttribute("sizes", "320x320");
			break;
		default:
			// image previews need rel type "preview"
			getFeedWriter().writeAttribute("rel", PREVIEW_REL_TYPE);
			getFeedWriter().writeAttribute("sizes", "500x500");
			break;
		}
		getFeedWriter().writeAttribute("type", "image/svg");
		getFeedWriter().endElement();
	}
	
	/**
	 * Every attribute except href is copied straight from the Image.
	 */
	private void writeImageLink(String linkURI, Image image) {
		getFeedWriter().startElement(new QName(VisEntryWriter.ATOM_NS, "link"));
		getFeedWriter().writeAttribute("href", linkURI + "/images/" + image.getName());
		getFeedWriter().writeAttribute("rel", image.getRelType());
		getFeedWriter().writeAttribute("sizes", image.getSize());
		getFeedWriter().writeAttribute("type", image.getMimeType());
		getFeedWriter().endElement();
	}
	
	/**
	 * Each tag becomes an Atom category carrying its value in the requested language.
	 */
	private void writeTags(List<I18NString> tags, String language) {
		for (I18NString tag : tags) {
			getFeedWriter().writeCategory(tag.getValue(language));
		}
	}
}
