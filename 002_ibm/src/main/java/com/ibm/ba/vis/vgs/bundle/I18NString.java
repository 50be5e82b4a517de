package com.ibm.ba.vis.vgs.bundle;

import com.ibm.ba.vis.vgs.resources.ResourceManager;

import org.apache.commons.lang.StringUtils;

/**
 * A text of a bundle: the string of its resource ids in a language, or its own value where the
 * bundle has no such string.
 */
public class I18NString {

	private final ResourceManager resources;
	private final String ids;
	private final String value;

	public I18NString(ResourceManager resources, String ids, String value) {
		this.resources = resources;
		this.ids = ids;
		this.value = value;
	}

	public String getValue(String language) {
		if (resources != null && StringUtils.isNotEmpty(ids)) {
			String translated = resources.getString(ids, language);
			if (StringUtils.isNotEmpty(translated)) {
				return translated;
			}
		}
		return value;
	}
}
