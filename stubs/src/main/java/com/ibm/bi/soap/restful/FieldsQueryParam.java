/*
 * Stand-in for the maker's content manager REST layer (not served): the fields a query answers,
 * from a comma-separated list.
 */
package com.ibm.bi.soap.restful;

import java.util.ArrayList;
import java.util.List;

public class FieldsQueryParam
{
	private final List<String> fields = new ArrayList<>();

	public FieldsQueryParam(String fields) {
		for (String field : fields.split(",")) {
			if (!field.trim().isEmpty()) {
				this.fields.add(field.trim());
			}
		}
	}

	public List<String> getFields() {
		return fields;
	}
}
