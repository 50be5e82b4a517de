package com.ibm.ba.glass.model;

import com.ibm.ba.glass.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Represents a collection in the context of the Glass Framework
 */
public class GFCollectionContainer extends GFUIElement {

    private static final String JSON_SECTION_KEY = "collectionContainers";

    public static final String JSON_KEY_ITEMS = "items";

    /**
     * List of the defined collection items on this container.
     */
    private List<GFCollectionItem> items;

    /**
     * @see GFUIElement#getSectionKey()
     */
    @Override
    protected String getSectionKey() {
        return JSON_SECTION_KEY;
    }

    /**
     * @see com.ibm.ba.glass.model.GFUIElement#initialize(java.lang.String, java.lang.String, JSONObject, Logger)
     */
    @Override
    public void initialize(String id, String featureId, JSONObject contents, Logger useLogger) {

        super.initialize(id, featureId, contents, useLogger);

        try {

            if (contents.has(JSON_KEY_ITEMS)) {
                // Removes the items key from the caller's contents. Initializing again from the
                // same object yields an empty list.
                this.items = this.parseElementList(contents.getJSONArray(JSON_KEY_ITEMS), GFCollectionItem.class, featureId,
                      featureId + ":" + JSON_KEY_ITEMS);

                contents.remove(JSON_KEY_ITEMS);
            }else{
                this.items = new ArrayList<GFCollectionItem>();
            }

        } catch (JSONException e) {
            // Log the failure to read the collection items
            this.logger.logException(e);
            this.items = new ArrayList<GFCollectionItem>();
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Overrides: super.write(JSONObject)
     *
     * @see com.ibm.ba.glass.model.GFUIElement#write(JSONObject)
     */
    @Override
    public JSONObject write(JSONObject json) throws JSONException {
        // Items are written into the parent's result after the container's own properties.
        JSONObject result = super.write(json);

        // Write each collection item into the JSON
        for(GFCollectionItem item : this.items){
            item.write(result);
        }

        return result;
    }

    /**
     * Adds a collection item to the collection item list
     *
     * @param jsonItem Collection item to add to the collection
     */
    public void addItem(GFCollectionItem jsonItem) {
        items.add(jsonItem);
    }

    /**
     * Returns the collection items of this container
     *
     */
    public List<GFCollectionItem> getItems() {
        return items;
    }

    /**
     * Filters out the collection items based on the excluded items that get passed in
     *
     * @param excludedItems List of item id's to exclude
     */
    public void filterCollectionItems(List<String> excludedItems){
        // Matches are collected first and removed afterwards, since removing while iterating the
        // list would throw ConcurrentModificationException.
        List<GFCollectionItem> itemsToRemove =new ArrayList<GFCollectionItem>();
        for(GFCollectionItem item : items){
            if(excludedItems.contains(item.getId())){
                itemsToRemove.add(item);
            }
        }
        items.removeAll(itemsToRemove);
    }

}
