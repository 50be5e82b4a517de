/*
 * Reads bundle metadata from dom4j XML nodes for InfoBuilder subclasses. Each lookup runs an XPath
 * relative to a node, through evaluateXPath or selectNodes. A missing element or attribute yields
 * an empty string rather than null. Localized strings pair an element's ids attribute with its
 * text through the shared ResourceManager. Lists of tags or data sets are built by applying a
 * MetaInfoBuilder to each selected node in order.
 */
package com.ibm.ba.vis.vgs.gallery.fs;

import com.ibm.ba.vis.vgs.bundle.DataSetInfo;
import com.ibm.ba.vis.vgs.bundle.I18NString;
import com.ibm.ba.vis.vgs.resources.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;

public abstract class BaseInfoBuilder implements InfoBuilder {
	private final ResourceManager resources;

	BaseInfoBuilder(ResourceManager resources) {
		this.resources = resources;
	}

	/**
	 * If no element matches the path, both ids and value are empty strings, and the I18NString is
	 * still built.
	 */
	I18NString getI18NString(Node node, String elementPath) {
		String ids = getElementAttribute(node, elementPath, "ids");
		String value = getElementValue(node, elementPath);
		return new I18NString(resources, ids, value);
	}

	String getElementAttribute(Node node, String name, String attr) {
		Node childNode = evaluateXPath(node, name);
		if (childNode != null) {
			return getAttributeValue(childNode, attr);
		}
		return "";
	}

	/**
	 * Casts to Element, so the node must be an element; the default is returned when the attribute
	 * is absent.
	 */
	String getAttributeValue(Node node, String attr, String defaultValue) {
		return ((Element) node).attributeValue(attr, defaultValue);
	}

	String getAttributeValue(Node node, String attr) {
		return getElementValue(node, "@" + attr);
	}

	String getElementValue(Node doc, String name) {
		Node node = evaluateXPath(doc, name);
		if (node != null) {
			return node.getText();
		}
		return "";

	}

	/**
	 * Returns the first matching node, or null when nothing matches.
	 */
	Node evaluateXPath(Node node, String xpath) {
		XPath path = node.createXPath(xpath);
		return path.selectSingleNode(node);
	}

	List<I18NString> getTags(List<Node> tagNodes) {
		
		return buildMetaInfoList(tagNodes, new MetaInfoBuilder<I18NString>() {
			@Override
			public I18NString build(Node node) {
				String ids = getAttributeValue(node, "ids");
				String value = node.getText();
				return new I18NString(resources, ids, value);
			}
		});
	}

	List<DataSetInfo> getDataSetInfo(List<Node> dataSetNodes, MetaInfoBuilder<DataSetInfo> builder) {
		return buildMetaInfoList(dataSetNodes, builder);
	}

	private <T> List<T> buildMetaInfoList(List<Node> metaInfoNodes, MetaInfoBuilder<T> builder) {
		// The builder is called for every node, and results keep the order of the input list.
		List<T> metaInfoList = new ArrayList<T>(metaInfoNodes.size());
		for (Node node : metaInfoNodes) {
			T obj = builder.build(node);
			if (node != null) {
				metaInfoList.add(obj);
			}
		}
		return metaInfoList;
	}

	@SuppressWarnings("unchecked")
	List<Node> selectNodes(Node typeNode, String dataSetsXpath) {
		XPath path = typeNode.createXPath(dataSetsXpath);
		List<Node> dataSetNodes = path.selectNodes(typeNode);
		// Callers always get a list, never null, so they can iterate or take size() directly.
		if (dataSetNodes != null) {
			return dataSetNodes;
		}
		return Collections.emptyList();
	}
}
