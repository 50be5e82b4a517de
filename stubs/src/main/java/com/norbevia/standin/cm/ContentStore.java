/*
 * Stand-in for the product's content manager store (the maker's server, not served): objects in
 * memory, each with id, parent, type (class), name, tenantID, modificationTime, version, data bytes
 * and further properties, found by search path. One store per process (get()), so every face of
 * the content manager (JSON, SOAP) works on the same objects.
 *
 * Search paths: "/" starts at the root, storeID('id') at that object; each step is a type or *,
 * with any number of [@attribute='value'] filters (name and defaultName both mean the name);
 * "/step" selects children, "//step" the objects themselves and all objects below them.
 */
package com.norbevia.standin.cm;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ContentStore
{
	public static class Item
	{
		public final String id;
		public final Item parent;
		public final String type;
		public final String name;
		public String tenantID;
		public Instant modificationTime = Instant.now();
		public long version = 1;
		public byte[] data;
		public final Map<String, Object> properties = new LinkedHashMap<>();

		Item(String id, Item parent, String type, String name, String tenantID) {
			this.id = id;
			this.parent = parent;
			this.type = type;
			this.name = name;
			this.tenantID = tenantID;
		}

		/** The attribute as a search path filter sees it. */
		public Object attribute(String attribute) {
			switch (attribute) {
			case "name":
			case "defaultName":
				return name;
			case "id":
			case "storeID":
				return id;
			case "type":
			case "objectClass":
				return type;
			case "tenantID":
				return tenantID;
			default:
				return properties.get(attribute);
			}
		}
	}

	private static final ContentStore SHARED = new ContentStore();

	private final Item root = new Item("root", null, "root", "", "");
	private final Map<String, Item> items = new LinkedHashMap<>();

	public static ContentStore get() {
		return SHARED;
	}

	public ContentStore() {
		items.put(root.id, root);
	}

	public synchronized Item getItem(String id) {
		return items.get(id);
	}

	public synchronized List<Item> children(Item parent) {
		List<Item> result = new ArrayList<>();
		for (Item item : items.values()) {
			if (item.parent == parent) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Adds an object under each object the parent path names (usually one). With update, an object
	 * of the same type and name already there gets the new data, properties and tenant, a new
	 * modification time and the next version, and keeps its id.
	 */
	public synchronized Item add(String parentPath, String type, String name, String tenantID, byte[] data,
			Map<String, Object> properties, boolean update) {
		List<Item> parents = query(parentPath);
		if (parents.size() != 1) {
			throw new IllegalArgumentException("The parent path names " + parents.size() + " objects: " + parentPath);
		}
		Item parent = parents.get(0);
		Item item = null;
		for (Item child : children(parent)) {
			if (child.type.equals(type) && child.name.equals(name)) {
				if (!update) {
					throw new IllegalArgumentException("An object named " + name + " already exists there");
				}
				item = child;
			}
		}
		if (item == null) {
			item = new Item(UUID.randomUUID().toString().replace("-", ""), parent, type, name, tenantID);
			items.put(item.id, item);
		} else {
			item.version++;
			item.modificationTime = Instant.now();
			item.tenantID = tenantID;
			item.properties.clear();
		}
		item.data = data;
		item.properties.putAll(properties);
		return item;
	}

	/** Deletes the objects the path names and all objects below them; answers how many the path named. */
	public synchronized int delete(String path) {
		List<Item> found = query(path);
		for (Item item : found) {
			remove(item);
		}
		return found.size();
	}

	private void remove(Item item) {
		for (Item child : children(item)) {
			remove(child);
		}
		items.remove(item.id);
	}

	public synchronized List<Item> query(String path) {
		Set<Item> current = new LinkedHashSet<>();
		int i = 0;
		if (path.startsWith("storeID(")) {
			int end = literalEnd(path, 8);
			Item item = items.get(path.substring(9, end - 1));
			if (item != null) {
				current.add(item);
			}
			i = path.indexOf(')', end) + 1;
		} else if (path.startsWith("/")) {
			current.add(root);
			i = path.equals("/") ? 1 : 0;
		} else {
			throw new IllegalArgumentException("Unsupported search path: " + path);
		}
		while (i < path.length()) {
			if (path.charAt(i) != '/') {
				throw new IllegalArgumentException("Unsupported search path: " + path);
			}
			boolean below = path.startsWith("//", i);
			i += below ? 2 : 1;
			int start = i;
			while (i < path.length() && path.charAt(i) != '/' && path.charAt(i) != '[') {
				i++;
			}
			String type = path.substring(start, i);
			Map<String, String> filters = new LinkedHashMap<>();
			while (i < path.length() && path.charAt(i) == '[') {
				int eq = path.indexOf('=', i);
				int end = literalEnd(path, eq + 1);
				filters.put(path.substring(i + 1, eq).trim().replaceFirst("^@", ""), path.substring(eq + 2, end - 1));
				i = path.indexOf(']', end) + 1;
			}
			Set<Item> next = new LinkedHashSet<>();
			for (Item item : current) {
				for (Item candidate : below ? selfAndBelow(item) : children(item)) {
					if (matches(candidate, type, filters)) {
						next.add(candidate);
					}
				}
			}
			current = next;
		}
		return new ArrayList<>(current);
	}

	private List<Item> selfAndBelow(Item item) {
		List<Item> result = new ArrayList<>();
		result.add(item);
		for (Item child : children(item)) {
			result.addAll(selfAndBelow(child));
		}
		return result;
	}

	private static boolean matches(Item item, String type, Map<String, String> filters) {
		if (item.parent == null && !type.isEmpty()) {
			return false;
		}
		if (!type.isEmpty() && !type.equals("*") && !type.equals(item.type)) {
			return false;
		}
		for (Map.Entry<String, String> filter : filters.entrySet()) {
			if (!filter.getValue().equals(String.valueOf(item.attribute(filter.getKey())))) {
				return false;
			}
		}
		return true;
	}

	/** The index after the quoted literal that starts at start. */
	private static int literalEnd(String path, int start) {
		char quote = path.charAt(start);
		int end = path.indexOf(quote, start + 1);
		if ((quote != '\'' && quote != '"') || end < 0) {
			throw new IllegalArgumentException("Unsupported search path: " + path);
		}
		return end + 1;
	}
}
