/*
 * Stand-in for the maker's content manager REST layer (not served): query parameters of the
 * user's request.
 */
package com.ibm.bi.soap.restful;

import javax.servlet.http.HttpServletRequest;

public class QueryParams
{
	private final HttpServletRequest request;

	public QueryParams(HttpServletRequest request) {
		this.request = request;
	}

	/** The request's "fields" parameter, or the given default list. */
	public FieldsQueryParam getFields(String defaultFields) {
		String fields = request == null ? null : request.getParameter("fields");
		return new FieldsQueryParam(fields != null ? fields : defaultFields);
	}
}
