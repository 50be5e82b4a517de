/*
 * Holds JSON chart type definitions keyed by id. init loads them from a VidaChartTypes.json file
 * under the gallery path, and getDefinitionJSON reads them back.
 */
package com.ibm.ba.vis.service.gallery;

import com.ibm.ba.vis.service.Messages;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class VidaGallery {
	/**
	 * Sorted by key. Lookups with an unknown id return null, and init adds to the map without
	 * clearing it.
	 */
	private Map<String, JSONObject> vidaChartTypes = new TreeMap<String, JSONObject>();
	
	public void init(String galleryPath) throws GalleryException {
		StringBuilder vidaChartTypesPath = new StringBuilder(galleryPath);
		vidaChartTypesPath.append("/templates/rsvp/viz/VidaChartTypes.json"); //$NON-NLS-1$
		File vidaChartTypesFile = new File(vidaChartTypesPath.toString());
		
		// A missing file is not an error and leaves the table empty; an IOException while reading
		// becomes a GalleryException.
		if(vidaChartTypesFile.exists()) {
			try (FileInputStream in = new FileInputStream(vidaChartTypesFile);
					Reader reader = new InputStreamReader(in, "UTF-8")) {
				JSONObject root = OrderedJSONObject.parse(reader);
				Set<Map.Entry<String, Object>> entries = root.entrySet();
				for (Iterator<Map.Entry<String, Object>> iter = entries.iterator(); iter.hasNext(); ) {
					Map.Entry<String, Object> entry  = iter.next();
					String key = entry.getKey();
					Object value = entry.getValue();
					// Only top-level entries whose value is a JSON object are kept; for
					// {"a":{...},"b":1}, only "a" is stored.
					if (value instanceof JSONObject) {
						 vidaChartTypes.put(key, (JSONObject) value);
					}
		        }
			} catch (IOException e) {
				throw new GalleryException(Messages.getString("failedToConnectToGallery"), e); //$NON-NLS-1$
			}
		}
	}

	public JSONObject getDefinitionJSON(String chartId) {
		return vidaChartTypes.get(chartId);
	}
}
