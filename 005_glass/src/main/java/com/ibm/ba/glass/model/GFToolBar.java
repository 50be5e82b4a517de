package com.ibm.ba.glass.model;

/**
 * Represents a toolbar contribution in the context of the Glass Framework
 */
public class GFToolBar extends GFUIElement {

	/**
	 * Section key this element type returns from getSectionKey for toolbar contributions.
	 */
	private static final String JSON_SECTION_KEY = "toolBars";

	/**
	 * @see GFUIElement#getSectionKey()
	 */
	@Override
	protected String getSectionKey() {
		return JSON_SECTION_KEY;
	}
}
