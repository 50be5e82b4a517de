/*
 * Wraps a ContentManager, and optionally a BiBus, to query, delete and relink customization
 * objects. restlessQuery sends two cached queries in one batch: customizations directly under a
 * path and those inside its catalog folders. It merges their results into one "objects" array and
 * compares it with the last seen set of "id-modificationTime" keys to set a changed flag; keys and
 * flags are kept separately for themes and extensions. That state lives in the instance, so change
 * detection only works when one handler is reused across calls, and the first call of each kind
 * reports a change. The other query methods go through the ContentManager and can rewrite each
 * object's self link URL.
 */
package com.ibm.bi.extension.utils;

import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.soap.restful.ContentManager;
import com.ibm.bi.soap.restful.FieldsQueryParam;
import com.ibm.bi.soap.restful.QueryParams;
import com.ibm.bi.soap.services.BiBus;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ContentHandler {

	private ContentManager cm;

	/**
	 * Null when the one-argument constructor is used. It is reached only through
	 * getBiBusContentManager, which restlessQuery calls.
	 */
	private BiBus biBus;

	/**
	 * Set by each restlessQuery for themes; true when its result differed from the cached theme
	 * keys.
	 */
	private boolean isThemeChanged;

	private boolean isExtensionChanged;

	/**
	 * Key sets from the last restlessQuery of each kind; null until that kind is first queried,
	 * which hasChanged treats as changed.
	 */
	protected Set<String> themes;
	protected Set<String> extensions;

	public boolean isExtensionChanged() {
		return isExtensionChanged;
	}

	public boolean isThemeChanged() {
		return isThemeChanged;
	}

	public ContentHandler(final ContentManager cm) {
		this.cm = cm;
		this.isThemeChanged = false;
		this.isExtensionChanged = false;
	}

	public ContentHandler(final ContentManager cm, final BiBus biBus) {
		this(cm);
		this.biBus = biBus;
	}

	public String getActiveContentManager() throws Exception {
		return cm.getActiveContentManager();
	}

	public JsonObject restlessQueryForThemes(final String path) throws ESException {
		return restlessQuery(path, true);
	}

	public JsonObject restlessQueryForExt(final String path) throws ESException {
		return restlessQuery(path, false);
	}

	protected com.ibm.bi.soap.services.ContentManager getBiBusContentManager() {
		return biBus.contentManager;
	}

	public JsonObject restlessQuery(final String path, final boolean isTheme) throws ESException {
		try {
			// query customizations both at the root and inside nested catalog folders
			final String rootCustomizationsPath = path + "/customization";
			final String nestedCustomizationsPath = path + "/catalogFolder/customization";

			// The same property list is used for both the root and the nested query.
			final JsonArray props = new JsonArray(new Object[] { "id", "version", "modificationTime", "defaultName", "data", "tenantID" });

			final Map rootQueryRequest = getBiBusContentManager().queryRequest(rootCustomizationsPath, props, null, null);
			final Map nestedQueryRequest = getBiBusContentManager().queryRequest(nestedCustomizationsPath, props, null, null);
			final JsonArray queries = new JsonArray();
			queries.add(rootQueryRequest);
			queries.add(nestedQueryRequest);
			// Both requests go in one batch, and the result carries one reply per request under
			// "replies".
			final JsonObject result = (JsonObject) getBiBusContentManager().queryMultipleCache(queries, "");

			final JsonArray items = buildItems(result);
			updateCachedStatus(items, isTheme);

			// buildItems removed "replies" from result, so the object returned holds the merged
			// list under "objects" instead.
			result.put("objects", items);

			return result;
		} catch (final Exception e) {
			throw new ESException("Failed to get the list of customizations under: " + path, e);
		}

	}

	/**
	 * Concatenates each reply's queryResult in request order, root customizations first. A missing
	 * "replies" gives an empty array.
	 */
	private JsonArray buildItems(final JsonObject cmResult) {
		final JsonArray items = new JsonArray();

		final JsonArray replies = (JsonArray) cmResult.remove("replies");
		if (replies != null) {
			for (final Object reply : replies) {
				items.addAll(((JsonObject) reply).getArray("queryResult"));
			}
		}
		return items;
	}

	/**
	 * The key set is rebuilt only on a change. Otherwise the flag is reset to false, so it always
	 * reflects only the latest call of that kind.
	 */
	private void updateCachedStatus(final JsonArray nextItems, final boolean isTheme) {
		final Set<String> cachedItems = isTheme ? themes : extensions;
		if (hasChanged(cachedItems, nextItems)) {
			rebuildStatusCache(nextItems, isTheme);
			setChangedStatus(true, isTheme);
		} else {
			setChangedStatus(false, isTheme);
		}
	}

	/**
	 * Ignores order: equal sizes, with every new key found in the cache, means unchanged. Example:
	 * cache {a-1, b-2} and items keyed b-2, a-1 give false; if b's modificationTime becomes 3, key
	 * b-3 is not cached and it returns true.
	 */
	private boolean hasChanged(final Set<String> cachedItems, final JsonArray nextItems) {
		if (cachedItems == null) {
			return true;
		}

		if (cachedItems.size() != nextItems.size()) {
			return true;
		}

		for (int i = 0; i < nextItems.size(); i++) {
			final JsonObject currentItem = nextItems.getObject(i);
			final String cacheKey = buildCacheKey(currentItem);
			if (!cachedItems.contains(cacheKey)) {
				return true;
			}
		}

		return false;
	}

	private void setChangedStatus(final boolean newValue, final boolean isTheme) {
		if (isTheme) {
			isThemeChanged = newValue;
		} else {
			isExtensionChanged = newValue;
		}
	}

	private void rebuildStatusCache(final JsonArray nextItems, final boolean isTheme) {
		final Set<String> newCachedItems = buildCachedItems(nextItems);
		if (isTheme) {
			themes = newCachedItems;
		} else {
			extensions = newCachedItems;
		}
	}

	private Set<String> buildCachedItems(final JsonArray items) {
		final Set<String> cachedItems = new HashSet<>();
		for (int i = 0; i < items.size(); i++) {
			final JsonObject item = items.getObject(i);
			final String cacheKey = buildCacheKey(item);
			cachedItems.add(cacheKey);
		}
		return cachedItems;
	}

	/**
	 * An item keeps its id when edited but gets a new modificationTime, hence a new key, which is
	 * how an edit is detected.
	 */
	private String buildCacheKey(final JsonObject customization) {
		return customization.getString("id") + "-" + customization.getString("modificationTime");
	}

	/**
	 * @param path
	 *            query path
	 * @return the query results from CM
	 * @throws ESException
	 *             error
	 */
	public JsonObject queryData(final String path) throws ESException {
		// Cached query for only the name and data fields, with no URL rewriting.
		final FieldsQueryParam fields = new FieldsQueryParam("defaultName,data");
		return query(path, null, fields, true);
	}

	public JsonObject query(final String path) throws ESException {
		final FieldsQueryParam fields = new FieldsQueryParam("");
		return query(path, null, fields, true);
	}

	/**
	 * @param path
	 *            query path
	 * @param uri
	 *            http request uri
	 * @return query results from CM
	 * @throws ESException
	 *             error
	 */
	public JsonObject query(final String path, final String uri, final QueryParams queryParams) throws ESException {
		final FieldsQueryParam fields = queryParams.getFields("defaultName,tenantID");
		return query(path, uri, fields, false);
	}

	/**
	 * cache is passed through to cm.query, and a null uri leaves the response untouched. Any
	 * failure is wrapped in an ESException naming the path.
	 */
	private JsonObject query(final String path, final String uri, final FieldsQueryParam fields, final boolean cache) throws ESException {
		try {
			final JsonObject response = cm.query(path, fields, false, cache);
			if (uri != null) {
				response.put("objects", processResponse(uri, response.getArray("objects")));
			}
			return response;
		} catch (final Exception e) {
			throw new ESException("Failed to get the list of customizations under: " + path, e);
		}
	}

	public int delete(final String name, final String path, final String type) throws ESException {
		try {
			// Builds a selector from the parts: path "/content", type "customization" and name
			// "blue" give /content/customization[@name='blue'].
			final StringBuilder sb = new StringBuilder(path).append("/").append(type).append("[@name='").append(name).append("']");
			final Long numItemsDeleted = cm.delete(sb.toString(), true, true);
			// A null count from delete is reported as zero items deleted.
			if (numItemsDeleted == null) {
				return 0;
			}
			return numItemsDeleted.intValue();
		} catch (final Exception e) {
			throw new ESException("Failed to delete: " + name, e);
		}
	}

	private static JsonArray processResponse(final String uri, final JsonArray objects) {
		for (final Object obj : objects) {
			processResponse(uri, (JsonObject) obj);
		}
		return objects;
	}

	/**
	 * Sets _meta.links.self.url to uri + "/" + defaultName; for example, "/bi/v1/themes" and
	 * "blue" give "/bi/v1/themes/blue". It changes the given object in place and returns it;
	 * CMUploader also uses it on an added object.
	 */
	public static JsonObject processResponse(final String uri, final JsonObject obj) {
		final String url = createResponseURL(uri, obj.getString("defaultName"));
		final JsonObject meta = obj.getObject("_meta");
		final JsonObject links = meta.getObject("links");
		final JsonObject self = links.getObject("self");
		self.put("url", url);
		return obj;
	}

	private static String createResponseURL(final String uri, final String name) {
		return uri + "/" + name;
	}
}
