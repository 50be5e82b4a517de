/*
 * Reads bundle metadata out of a visualization definition XML tree for the info-builder interface.
 * Each getter either reads an attribute of the root node or evaluates an XPath through the
 * inherited helpers. Element steps match on local-name(), so a namespace prefix on the elements
 * does not stop a match. getDataSetInfo hands each matched dataSet node to an inline
 * MetaInfoBuilder that counts its fields.
 */
package com.ibm.ba.vis.vgs.gallery.fs;

import com.ibm.ba.vis.vgs.bundle.DataSetInfo;
import com.ibm.ba.vis.vgs.bundle.I18NString;
import com.ibm.ba.vis.vgs.resources.ResourceManager;

import java.util.List;

import org.dom4j.Node;

public class VisualizationDefinitionInfoBuilder extends BaseInfoBuilder {

	private final Node root;
	
	public VisualizationDefinitionInfoBuilder(ResourceManager resources, Node root) {
		super(resources);
		this.root = root;
	}

	@Override
	public String getId() {
		return getAttributeValue(root, "name");
	}

	@Override
	public String getAdapter() {
		return getAttributeValue(root, "adapter");
	}

	@Override
	public I18NString getName() {
		return getI18NString(root, "/visualizationDefinition/*[local-name()='label']");
	}
	
	@Override
	public I18NString getDescription() {
		return getI18NString(root, "/visualizationDefinition/*[local-name()='description']");
	}

	@Override
	public I18NString getTooltip() {
		return getI18NString(root, "/visualizationDefinition/*[local-name()='tooltip']");
	}

	@Override
	public String getAuthor() {
		return getElementValue(root, "/visualizationDefinition/*[local-name()='author']");
	}

	@Override
	public List<I18NString> getTags() {
		String tagsXpath = "/visualizationDefinition/*[local-name()='tags']/*[local-name()='tag']";
		List<Node> tagNodes = selectNodes(root, tagsXpath);
		return getTags(tagNodes);
	}

	@Override
	public String getOutputType() {
		// "all" is passed to the helper together with the attribute name, so this call differs
		// from getAdapter and getId only in that extra argument.
		return getAttributeValue(root, "outputType", "all");
	}

	@Override
	public List<DataSetInfo> getDataSetInfo() {
		// The path starts with "/", so it is evaluated from the document root rather than from
		// root itself.
		String dataSetsXpath = "/visualizationDefinition/*[local-name()='dataSets']/*[local-name()='dataSet']";
		List<Node> dataSetNodes = selectNodes(root, dataSetsXpath);
		return getDataSetInfo(dataSetNodes, new InfoBuilder.MetaInfoBuilder<DataSetInfo>() {
			@Override
			public DataSetInfo build(Node node) {
				// The ".//" paths count matches at any depth below this dataSet. For example, a
				// dataSet holding two valueAxisValue elements and one set element yields
				// DataSetInfo(label, 1, 2); the category count comes before the value count.
				int valueFieldsCount = selectNodes(node, ".//*[local-name()='valueAxisValue']").size();
				int categoryFieldsCount = selectNodes(node, ".//*[local-name()='set']").size();
				I18NString resource = getI18NString(node, "./*[local-name()='label']");
				return new DataSetInfo(resource, categoryFieldsCount, valueFieldsCount);
			}	
		});
	}
}
