/*
 * Extracts chart metadata from a chartTypeDefinition XML document for the InfoBuilder contract. Id
 * and adapter are attributes of the given root node. Label, description, tooltip, author, tags and
 * data sets are found by XPaths that match child elements by local name, so any namespace prefix
 * is accepted. The output type is fixed to "all".
 */
package com.ibm.ba.vis.vgs.gallery.fs;

import com.ibm.ba.vis.vgs.bundle.DataSetInfo;
import com.ibm.ba.vis.vgs.bundle.I18NString;
import com.ibm.ba.vis.vgs.resources.ResourceManager;

import java.util.List;

import org.dom4j.Node;

public class ChartDefinitionInfoBuilder extends BaseInfoBuilder {
	private final Node root;

	public ChartDefinitionInfoBuilder(ResourceManager resources, Node root) {
		super(resources);
		this.root = root;
	}

	@Override
	public String getId() {
		// The attribute is read through an XPath, so a missing name attribute yields an empty
		// string, not null.
		return getAttributeValue(root, "name");
	}

	@Override
	public String getAdapter() {
		return getAttributeValue(root, "adapter");
	}

	@Override
	public String getOutputType() {
		return "all";
	}

	@Override
	public I18NString getName() {
		// The path starts with a slash, so it is evaluated from the document root of the node
		// rather than from the node itself.
		return getI18NString(root, "/chartTypeDefinition/*[local-name()='label']");
	}

	@Override
	public I18NString getDescription() {
		return getI18NString(root, "/chartTypeDefinition/*[local-name()='description']");
	}

	@Override
	public I18NString getTooltip() {
		return getI18NString(root, "/chartTypeDefinition/*[local-name()='tooltip']");
	}

	@Override
	public String getAuthor() {
		return getElementValue(root, "/chartTypeDefinition/*[local-name()='author']");
	}

	@Override
	public List<I18NString> getTags() {
		String tagsXpath="/chartTypeDefinition/*[local-name()='tags']/*[local-name()='tag']";
		List<Node> tagNodes = selectNodes(root, tagsXpath);
		return getTags(tagNodes);
	}

	@Override
	public List<DataSetInfo> getDataSetInfo() {
		String dataSetsXpath = "/chartTypeDefinition/*[local-name()='dataSets']/*[local-name()='dataSet']";
		List<Node> dataSetNodes = selectNodes(root, dataSetsXpath);
		return getDataSetInfo(dataSetNodes, new MetaInfoBuilder<DataSetInfo>() {
			@Override
			public DataSetInfo build(Node node) {
				// Descendant paths count fields nested at any depth under the dataSet; e.g. two
				// valueField and one categoryField elements give DataSetInfo(label, 1, 2), with
				// the category count first.
				int valueFieldsCount = selectNodes(node, ".//*[local-name()='valueField']").size();
				int categoryFieldsCount = selectNodes(node, ".//*[local-name()='categoryField']").size();
				I18NString resource = getI18NString(node, "./*[local-name()='label']");
				return new DataSetInfo(resource, categoryFieldsCount, valueFieldsCount);
			}
		});
	}

}
