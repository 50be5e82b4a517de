/*
 * Assembles Response objects fluently: setters record status, content type, encoding, dates,
 * headers and cookies, and build turns them into a BaseResponse or, with no entity, an
 * EmptyResponse. Type, encoding, dates and cookies stay in their own fields until build, when
 * setHeaders and then setCookies write them into the header map handed to the response. Every
 * setter rejects null, so a field cannot be cleared once set.
 */
package com.ibm.norbevia.rs.core;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;

import org.apache.commons.httpclient.util.DateUtil;

public class ResponseBuilder {

	/**
	 * Used by build whenever status() is never called.
	 */
	private Status status = Status.OK;
	private String encoding = null;
	private String contentType = null;
	private Date lastModified = null;
	private Date expires = null;
	/**
	 * Explicit headers from header() and replaceAll(); build writes the derived headers into this
	 * same map.
	 */
	private final Map<String, String> headers = new HashMap<String, String>();
	/**
	 * A set, so a cookie equal to one already added is stored once.
	 */
	private final Set<Cookie> cookieSet = new HashSet<Cookie>();

	/**
	 * Package-private; code outside the package starts from newInstance().
	 */
	ResponseBuilder() {

	}

	public static ResponseBuilder newInstance() {
		return new ResponseBuilder();
	}

	/**
	 * Needs no builder: an EmptyResponse with status OK, entity "" and an empty header map.
	 */
	public static Response<String> ok() {
		return new EmptyResponse();
	}

	public static <T> Response<T> ok(T entity) {
		ResponseBuilder builder = newInstance();
		return builder.build(entity);
	}

	/**
	 * ok(text, "text/plain") gives status OK and one header, Content-Type: text/plain; a null
	 * contentType throws NullPointerException from type().
	 */
	public static <T> Response<T> ok(T entity, String contentType) {
		ResponseBuilder builder = newInstance();
		builder.type(contentType);
		return builder.build(entity);
	}

	/**
	 * Typed as Response<String> because its entity is always the empty string.
	 */
	static class EmptyResponse extends BaseResponse<String> {

		EmptyResponse() {
			this(new HashMap<String, String>(1));
		}

		EmptyResponse(Map<String, String> headers) {
			this(Status.OK, headers);
		}

		EmptyResponse(Status status, Map<String, String> headers) {
			super("", status, headers);
		}

	}

	/**
	 * Calling build again re-applies the derived headers and cookies to the same map, so their
	 * entries are overwritten rather than duplicated.
	 */
	public <T> Response<T> build(T object) {
		setHeaders();
		setCookies();
		return new BaseResponse<T>(object, status, headers);
	}

	public Response<?> build() {
		setHeaders();
		setCookies();
		return new EmptyResponse(status, headers);
	}

	/**
	 * Last-Modified, Expires and Content-Encoding overwrite a same-named header from header(), but
	 * Content-Type from type() yields to an explicit Content-Type header. Dates use DateUtil's
	 * default HTTP date pattern.
	 */
	private void setHeaders() {
		if (lastModified != null) {
			headers.put("Last-Modified", DateUtil.formatDate(lastModified));
		}
		if (contentType != null && !headers.containsKey("Content-Type")) {
			headers.put("Content-Type", contentType);
		}
		if (expires != null) {
			headers.put("Expires", DateUtil.formatDate(expires));
		}
		if (encoding != null) {
			headers.put("Content-Encoding", encoding);
		}
	}

	/**
	 * Each cookie gets a Set-Cookie line of its own: the value joins them with the line break and
	 * name that the header block writes before every header. Replaces any Set-Cookie header set
	 * earlier; HashSet order is unspecified.
	 */
	private void setCookies() {
		if (cookieSet.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (Cookie cookie : cookieSet) {
				sb.append(sb.length() > 0 ? "\r\nSet-Cookie: " : "").append(toExternalForm(cookie));
			}
			headers.put("Set-Cookie", sb.toString());
		}
	}

	/**
	 * Copies domain, name, value, path, max age, secure flag, version and comment into a
	 * commons-httpclient Cookie and lets that class format the header value.
	 */
	private static String toExternalForm(Cookie cookie) {
		final String domain = cookie.getDomain();
		final String name = cookie.getName();
		final String value = cookie.getValue();
		final String path = cookie.getPath();
		final int maxAge = cookie.getMaxAge();
		final boolean secure = cookie.getSecure();
		org.apache.commons.httpclient.Cookie commonsCookie = new org.apache.commons.httpclient.Cookie(
				domain, name, value, path, maxAge, secure);
		commonsCookie.setVersion(cookie.getVersion());
		commonsCookie.setComment(cookie.getComment());
		return commonsCookie.toExternalForm();
	}

	public ResponseBuilder status(Status status) {
		validateArgument(status);
		this.status = status;
		return this;
	}

	public ResponseBuilder encoding(String encoding) {
		validateArgument(encoding);
		this.encoding = encoding;
		return this;
	}

	/**
	 * A later call with the same key replaces the earlier value; setHeaders may replace it again
	 * at build.
	 */
	public ResponseBuilder header(String key, String value) {
		validateArgument(key);
		validateArgument(value);
		headers.put(key, value);
		return this;
	}

	/**
	 * Drops every header added so far; type, encoding, dates and cookies live in separate fields,
	 * so build still applies them.
	 */
	public ResponseBuilder replaceAll(Map<String, String> headers) {
		validateArgument(headers);
		this.headers.clear();
		this.headers.putAll(headers);
		return this;
	}

	public ResponseBuilder type(String contentType) {
		validateArgument(contentType);
		this.contentType = contentType;
		return this;
	}

	public ResponseBuilder cookie(Cookie cookie) {
		validateArgument(cookie);
		this.cookieSet.add(cookie);
		return this;
	}

	public ResponseBuilder expires(Date date) {
		validateArgument(date);
		this.expires = date;
		return this;
	}

	public ResponseBuilder lastModified(Date date) {
		validateArgument(date);
		this.lastModified = date;
		return this;
	}

	/**
	 * Throws a NullPointerException with no message.
	 */
	private void validateArgument(Object object) {
		if (object == null) {
			throw new NullPointerException();
		}
	}
}
