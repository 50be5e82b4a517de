package com.ibm.ba.glass.model;

import com.ibm.ba.glass.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Represents an action provided by a feature, and the set of controllers for which it applies
 */
public class GFAction extends GFUIElement {


    // Json property keys
    private static final String JSON_SECTION_KEY = "actions";
    private static final String JSON_KEY_ITEMS = "items";
    private static final String JSON_KEY_LENSABLE = "lensable";
    private static final String JSON_KEY_CONTROLLER = "controller";
    private static final String JSON_KEY_WEIGHT = "weight";
    private static final String JSON_KEY_LABEL = "label";
    private static final String JSON_KEY_ENV = "environment";

    /**
     * Class representing a controller mapping for the parent Action
     *
     */
    public static class ActionItem {
        /**
         * toJSON leaves out label and isLensable when they are null. Controller and weight are
         * always passed to put, even when null.
         */
        private String controller;
        private Integer weight;
        private String label;
        private Boolean isLensable;

        /**
         * @param controller - id of a controller for which this action applies. The action can only be called in the context of this controller.
         * @param weight - weight with which this action mapping should be sorted (relative to the controllers other mappings)
         * @param label - a label to use for this action mapping (can be undefined)
         * @param isLensable - whether this action mapping is lensable
         */
        public ActionItem(String controller, Integer weight, String label, Boolean isLensable) {
            this.controller = controller;
            this.weight = weight;
            this.label = label;
            this.isLensable = isLensable;
        }

        /**
         * Copies this instance
         */
        public ActionItem copy() {
            // A field-by-field copy is enough because String, Integer and Boolean are immutable.
            return new ActionItem(controller, weight, label, isLensable);
        }

        public String getController() { return controller; }
        public Integer getWeight() { return weight; }
        public String getLabel() { return label; }
        public Boolean getIsLensable() { return isLensable; }
    }

    /**
     * Starts empty, so getItems never returns null here. Each call to initialize appends, so
     * initializing twice accumulates items.
     */
    private List<ActionItem> items = new ArrayList<GFAction.ActionItem>();
    private String label;
    private JSONObject environment;

    /**
     * @see com.ibm.ba.glass.model.GFUIElement#getSectionKey()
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

        this.label = this.getJsonProperty(contents, GFAction.JSON_KEY_LABEL, String.class,
              id + ":" + GFAction.JSON_KEY_LABEL);

        this.environment = this.getJsonProperty(contents, GFAction.JSON_KEY_ENV, JSONObject.class,
              id + ":" + GFAction.JSON_KEY_ENV);

        List<JSONObject> jsonItems = this.getJsonArray(contents, GFAction.JSON_KEY_ITEMS, JSONObject.class, id);
        // Without an items array the list stays empty.
        if (jsonItems != null) {
            for (JSONObject jsonItem : jsonItems) {
                String itemController = this.getJsonProperty(jsonItem, GFAction.JSON_KEY_CONTROLLER, String.class,
                      id + ":" + GFAction.JSON_KEY_CONTROLLER);

                Integer itemWeight = this.getJsonProperty(jsonItem, GFAction.JSON_KEY_WEIGHT, Integer.class,
                        id + ":" + GFAction.JSON_KEY_CONTROLLER + ":" + GFAction.JSON_KEY_WEIGHT);

                String itemLabel = this.getJsonProperty(jsonItem, GFAction.JSON_KEY_LABEL, String.class,
                      id + ":" + GFAction.JSON_KEY_CONTROLLER + ":" + GFAction.JSON_KEY_LABEL);

                Boolean itemLensable = this.getJsonProperty(jsonItem, GFAction.JSON_KEY_LENSABLE, Boolean.class,
                      id + ":" + GFAction.JSON_KEY_CONTROLLER + ":" + GFAction.JSON_KEY_LENSABLE);

                // Items are kept in JSON order; weight is stored but not used for sorting here.
                ActionItem actionItem = new ActionItem(itemController, itemWeight, itemLabel, itemLensable);

                items.add(actionItem);
            }
        }

    }

    /**
     * Getter for the list of {@link ActionItem}
     */
    public List<ActionItem> getItems() {
        // Returns the live list, so callers' changes affect this action.
        return items;
    }

    /**
     * Getter for additional environment data
     */
    public JSONObject getEnv() {
        return this.environment;
    }

    /**
     * Getter for the action label to use by default
     */
    public String getLabel() {
        return label;
    }

    /**
     * Copies this instance
     */
    public GFAction copy() {
        GFAction action = new GFAction();

        action.id = id;
        action.containerId = containerId;
        action.label = label;
        action.isLensable = isLensable;
        // environment is cloned rather than shared with the original.
        if (this.environment != null) {
          action.environment = (JSONObject) environment.clone();
        }

        // A fresh list of copied items, so the list is not shared with the original.
        action.items = new ArrayList<GFAction.ActionItem>();
        for (ActionItem item : items) {
            action.items.add(item.copy());
        }

        return action;
    }

    /**
     * Serializes this action and its controller mappings to JSON
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonAction = new JSONObject();
        // id is always written, and the items array is always present, even when empty.
        jsonAction.put("id", id);

        JSONArray jsonItems = new JSONArray();
        // The array is attached before it is filled. Entries added below still appear because the
        // same JSONArray instance is held.
        jsonAction.put(GFAction.JSON_KEY_ITEMS, jsonItems);

        if (label != null) {
            jsonAction.put(GFAction.JSON_KEY_LABEL, label);
        }

        if (isLensable != null) {
            jsonAction.put(GFAction.JSON_KEY_LENSABLE, isLensable);
        }

        if (this.environment != null) {
            // A clone is written so the output does not share the environment object with this
            // action.
            jsonAction.put(GFAction.JSON_KEY_ENV, this.environment.clone());
        }

        for (ActionItem item : items) {
            JSONObject jsonController = new JSONObject();
            jsonItems.add(jsonController);
            jsonController.put(GFAction.JSON_KEY_CONTROLLER, item.controller);
            jsonController.put(GFAction.JSON_KEY_WEIGHT, item.weight);

            if (item.label != null) {
                jsonController.put(GFAction.JSON_KEY_LABEL, item.label);
            }

            if (item.isLensable != null) {
                jsonController.put(GFAction.JSON_KEY_LENSABLE, item.isLensable);
            }
        }

        return jsonAction;
    }
}
