/*
 * Full-detail entry writer used when a single bundle is requested. It extends the short form with
 * one dataSet element per data set, a localized last-updated time, one implementation link per
 * format, an adapter link and preview image links. For a custom visualization no info is written,
 * but the localDateTime element is still emitted before the custom check returns. The time is
 * formatted with the request's time zone ID and a locale taken from the language, or the JVM
 * default locale when no language is given.
 */
package com.ibm.ba.vis.vgs.atom;

import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;
import com.norbevia.i18n.ToolkitResources;
import com.ibm.ba.vis.vgs.bundle.DataSetInfo;
import com.ibm.ba.vis.vgs.bundle.MimeMap;
import com.ibm.ba.vis.vgs.bundle.VisBundle;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.namespace.QName;

import org.apache.abdera.model.Text;
import org.apache.abdera.writer.StreamWriter;
import org.apache.commons.lang.StringUtils;

public class CompleteEntryWriter extends BundleEntryWriter {
	/** The time zone to use when serializing the time. */
	private final String timezoneID;
	
	CompleteEntryWriter(StreamWriter feedWriter, String language, String timezoneID, String extraInfo, String category) {
		super(feedWriter, language, extraInfo, category);
		this.timezoneID = timezoneID;
	}
	
	@Override
	void writeEntryInfo(VisBundle visBundle) {
		if(visBundle.isCustomViz()){
			return;
		}
		
		super.writeEntryInfo(visBundle);
		// Data set elements follow the base info, inside the same entry.
		writeDataSetInfo(visBundle.getDataSetInfoList());
	}

	
	@Override
	void writeEntryLinks(VisBundle visBundle, URI requestURI) {
		super.writeEntryLinks(visBundle, requestURI);
		// Rebuilds the same link base that the superclass used for its own links.
		String linkURI = buildLinkURI(visBundle, requestURI);
		Date date = visBundle.getLastUpdated();
		// Written only when an update date exists, and even for custom visualizations, because the
		// custom check comes after it.
		if(date != null) {
			String formattedTime = getFormattedDateString(date);
			getFeedWriter().writeText(new QName(VisEntryWriter.CHART_NS, "localDateTime"), Text.Type.TEXT, formattedTime);
		}
		
		if(visBundle.isCustomViz()){
			return;
		}
		
		// write implementation link
		writeImplementationLinks(visBundle, linkURI);
		// write adapter link
		getFeedWriter().writeLink(linkURI + "/adapter", REL_VIS_ADAPTER, "text/plain");

		// Adds preview-type images after the icon links already written by the superclass.
		writeImageLinks(visBundle.getId(), linkURI, visBundle.getImages(PREVIEW_REL_TYPE));
	}
	
	private void writeImplementationLinks(VisBundle visBundle, String linkURI) {
		for (String format : visBundle.getImplementationFormats()) {
			// Each format adds a link such as <linkURI>/implementation?fmt=<format>, with the MIME
			// type looked up in MimeMap.
			getFeedWriter().writeLink(linkURI + "/implementation?fmt=" + format, REL_VIS_IMPLEMENTATION, MimeMap.get(format));
		}
	}
	
	private void writeDataSetInfo(List<DataSetInfo> dataSetInfoList) {
		for (DataSetInfo datasetInfo : dataSetInfoList) {
			getFeedWriter().startElement(new QName(VisEntryWriter.CHART_NS, "dataSet"));
			getFeedWriter().writeAttribute("name", datasetInfo.getName(this.getLanguage()));
			getFeedWriter().writeAttribute("categoryFields", datasetInfo.getCategoryFields());
			getFeedWriter().writeAttribute("valueFields", datasetInfo.getValueFields());
			getFeedWriter().endElement();
		}
	}
	
	private String getFormattedDateString(Date updated)
    {
        TimeZone timezone = new TimeZone(timezoneID);
        Locale locale;
        // A null or empty language falls back to the JVM default locale.
        if (StringUtils.isNotEmpty(getLanguage())) {
            locale = ToolkitResources.getLocaleFromStringID(getLanguage());
        }
        else {
            locale = Locale.getDefault();
        }
        DateTimeFormat dateTime = new DateTimeFormat(locale, 11, 1, 2);
        dateTime.setTimeZone(timezone);
        return dateTime.format(updated);
    }

}
