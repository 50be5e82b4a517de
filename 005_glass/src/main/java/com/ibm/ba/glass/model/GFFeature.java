package com.ibm.ba.glass.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.wink.json4j.JSONObject;

/**
 * Represents a feature in the context of the Glass Framework
 */
public class GFFeature extends JSONBase {

	/**
	 * The feature ID of this feature
	 */
	private String featureId;

	/**
	 * Indicates if the Feature supports lensing
	 */
	private Boolean isLensable;

	// Toolbar contributions for this Feature
	private List<GFToolBar> toolBars;

	// Toolbar Group containers for this Feature
	private List<GFToolItemGroup> toolItemGroups;

	// Toolbar items for this Feature
	private List<GFToolItem> toolItems;

	// Toolbar menu items for this Feature
	private List<GFToolMenuItem> toolMenuItems;

	// Context menu contributions for this Feature
	private List<GFToolItem> contextMenus;

	// Default actions that can be shared among collection containers
	private List<GFAction> defaultActions;

	// Container contributions for this Feature
	private List<GFCollectionContainer> collectionContainers;

	// Content contributions for this Feature
	private JSONObject content;

	// CSS styles for this feature
	private List<String> cssStyles;

	private List<String> svgImages;

	/**
	 * Kept as given; getJson returns this same object.
	 */
	private JSONObject featureJSON;


	private ResourceBundle resourceBundle;

	/**
	 * Only id and lensable are read here. The contribution lists and content stay null until set,
	 * so their getters may return null.
	 */
	public GFFeature(JSONObject featureJSON, ResourceBundle bundle) {
		this.featureJSON = featureJSON;
		this.resourceBundle = bundle;
		featureId = getJsonProperty(featureJSON, "id", String.class, null);
		isLensable = getJsonProperty(featureJSON, "lensable", Boolean.class, null);
	}

	public JSONObject getJson() {
        return featureJSON;
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public List<GFToolBar> getToolbars() {
        return toolBars;
	}

	public void setToolbars(List<GFToolBar> toolbars) {
        toolBars = toolbars;
	}

	public List<GFToolItemGroup> getToolItemGroups() {
        return toolItemGroups;
	}

	public void setToolItemGroups(List<GFToolItemGroup> toolItemGroups) {
        this.toolItemGroups = toolItemGroups;
	}

	public List<GFToolItem> getToolItems() {
        return toolItems;
	}

	public void setToolItems(List<GFToolItem> toolItems) {
        this.toolItems = toolItems;
	}

	public String getFeatureId() {
        return featureId;
	}

	public Boolean getIsLensable() {
        return isLensable;
	}

	public List<GFToolMenuItem> getToolMenuItems() {
        return toolMenuItems;
	}

    /**
     * Add a list of tool menu items to this feature
     *
     * @param toolItems List of tool menu items to add
     */
    public void addToolMenuItems(List<GFToolMenuItem> toolItems){
        // A null argument is ignored. The list is created on first use, and items are appended
        // without removing duplicates.
        if(toolItems == null){
            return;
        }

        if(toolMenuItems == null){
            toolMenuItems = new ArrayList<GFToolMenuItem>();
        }

        toolMenuItems.addAll(toolItems);
    }

	public List<String> getCssStyles() {
        return cssStyles;
	}

	public void setCssStyles(List<String> cssStyles) {
        this.cssStyles = cssStyles;
	}

	public List<String> getSvgImages() {
        return svgImages;
	}

	public void setSvgImages(List<String> value) {
        svgImages = value;
	}

	public List<GFToolItem> getContextMenus() {
        return contextMenus;
	}

	public void setContextMenus(List<GFToolItem> contextMenus) {
        this.contextMenus = contextMenus;
	}

	public List<GFAction> getDefaultActions() {
        return defaultActions;
	}

	public void setDefaultActions(List<GFAction> defaultActions) {
		this.defaultActions = defaultActions;
	}

	public JSONObject getContent() {
        return content;
	}

	public void setContent(JSONObject content) {
        this.content = content;
	}

	public List<GFCollectionContainer> getCollectionContainers() {
        return collectionContainers;
	}

	public void setCollectionContainers(List<GFCollectionContainer> containers) {
        collectionContainers = containers;
	}

    /**
     * Adds the List of collection items to the feature. Will loop through collection items as adds them to their
     * GFCollectionContainer.
     *
     * @param items List of GFCollectionItem
     */
    public void addCollectionItems(List<GFCollectionItem> items){
        // Returns early when there are no containers. Items whose container id matches no
        // container are dropped silently.
        if(items == null || items.isEmpty() || collectionContainers == null){
            return;
        }

        // Caches containers already found so each one is searched for only once. An id with no
        // container is searched again for every item that carries it.
        Map<String, GFCollectionContainer> containerById = new HashMap<String, GFCollectionContainer>();

        /*
         * Iterate over the List, adding each item to the appropriate collection container. Create a map keyed by
         * the collection container id to avoid multiple lookup calls for each container in containers lists
         */
        for(GFCollectionItem item : items){
            GFCollectionContainer container = containerById.get(item.getContainerId());

            if(container == null){
                container = this.findCollectionContainer(collectionContainers, item.getContainerId());
            }

            if(container != null){
                if(! containerById.containsKey(container.getId())){
                    // The key is container.getId(), which equals item.getContainerId() because the
                    // lookup matched on that.
                    containerById.put(container.getId(), container);
                }

                container.addItem(item);
            }
        }
    }

    /**
     * Returns the matching collection container from the id.
     *
     * @param containers List of GFCollectionContainer
     * @param id ID of container
     */
    private GFCollectionContainer findCollectionContainer(List<GFCollectionContainer> containers, String id){
        // Linear scan; the first container with a matching id wins when ids repeat.
        for(GFCollectionContainer container : containers){
            if(container.getId().equals(id)){
                return container;
            }
        }

        return null;
    }
}
