/*
 * Collects path and weight entries from the named config array of each spec read, then on write
 * sorts them by weight and writes only the path strings back under the same key. read may be
 * called once per spec to add more entries. write sorts the shared list in place, so the output
 * order covers every spec read so far.
 */
package com.ibm.ba.glass.parser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class GenericWeightedParser {
	
	private final String configPropertyKey;
	private List<JSONObject> pathAndWeights = new ArrayList<JSONObject>();
	
	public GenericWeightedParser(String configPropertyKey){
		this.configPropertyKey = configPropertyKey;
	}
	
	public void read(JSONObject spec) {
		JSONArray array = ConfigParser.readArray(spec, configPropertyKey);
		if (array != null) {
			pathAndWeights.addAll(array);
		}
	}
	
	public void write(JSONObject spec) throws JSONException {
		prioritizeLoadOrder();
		JSONArray jsonArrayOfJustPaths = removeWeights();
		ConfigParser.write(spec, configPropertyKey, jsonArrayOfJustPaths);
	}
		
	private void prioritizeLoadOrder() throws JSONException {
	    pathAndWeights.sort(new Comparator<JSONObject>() {
	    	public int compare(JSONObject o1, JSONObject o2) {
	    	    // A missing weight counts as Integer.MAX_VALUE, so unweighted entries come last;
	    	    // weights 5, none and 1 come out in the order 1, 5, none, and List.sort keeps read
	    	    // order for equal weights.
	    	    int firstObjectWeight = o1.optInt("weight", Integer.MAX_VALUE);
	    	    int secondObjectWeight = o2.optInt("weight", Integer.MAX_VALUE);
	    	    if (firstObjectWeight == secondObjectWeight) {
	    	        return 0;
	    	    }
	    	    else {
	    	        return firstObjectWeight < secondObjectWeight ? -1 : 1;
	    	    }
	    	}
	    });
	}

	
	private JSONArray removeWeights() throws JSONException {
		JSONArray jsonArrayOfJustPaths = new JSONArray();
		for(JSONObject curPathWeightObject: pathAndWeights) {
			// getString throws JSONException when an entry has no path, which stops the whole
			// write.
			jsonArrayOfJustPaths.add(curPathWeightObject.getString("path"));
		}
		return jsonArrayOfJustPaths;
	}
}
