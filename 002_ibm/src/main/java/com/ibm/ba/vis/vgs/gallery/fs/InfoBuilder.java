package com.ibm.ba.vis.vgs.gallery.fs;

import com.ibm.ba.vis.vgs.bundle.DataSetInfo;
import com.ibm.ba.vis.vgs.bundle.I18NString;

import java.util.List;

import org.dom4j.Node;

/**
 * Builder of meta information from an XML document.
 */
public interface InfoBuilder {

	String getId();

	I18NString getName();

	I18NString getDescription();

	/**
	 * @return the tooltip I18NString
	 */
	I18NString getTooltip();

	String getOutputType();

	String getAdapter();

	String getAuthor();

	List<I18NString> getTags();

	/**
	 * @return the DataSets information
	 */
	List<DataSetInfo> getDataSetInfo();

	public static interface MetaInfoBuilder<T> {
		
		public  T build(Node rootNode);
	} 
	
}
