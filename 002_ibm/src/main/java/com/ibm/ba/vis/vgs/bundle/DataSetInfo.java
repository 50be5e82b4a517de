package com.ibm.ba.vis.vgs.bundle;

/**
 * A data set of a bundle: its name and how many category and value fields it takes.
 */
public class DataSetInfo {

	private final I18NString name;
	private final int categoryFields;
	private final int valueFields;

	public DataSetInfo(I18NString name, int categoryFields, int valueFields) {
		this.name = name;
		this.categoryFields = categoryFields;
		this.valueFields = valueFields;
	}

	public String getName(String language) {
		return name.getValue(language);
	}

	public int getCategoryFields() {
		return categoryFields;
	}

	public int getValueFields() {
		return valueFields;
	}
}
