/*
 * Builds one combined JSON description of the UI from the contributions that a PerspectiveLoader
 * supplies. initialize parses each contribution into features and sorts the features by id within
 * each contribution group. It then drops excluded features and parses what remains into elements,
 * which it registers in elementsById under feature id and then container id. getCombinedJSON walks
 * that registry from the root container id, nesting each element under its parent. It then adds
 * content, language, perspective data, merged css, svg and action lists, and capabilities, and
 * finally orders weighted arrays. All state lives in instance fields that the parse steps fill up,
 * and the tree walk removes registry entries as it writes them.
 */
package com.ibm.ba.glass.model;

import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.loader.ContributionObject;
import com.ibm.ba.glass.loader.PerspectiveLoader;
import com.ibm.ba.glass.resource.Theme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Relies on the inherited getJsonProperty, getJsonArray, parseElementList, merge and logger
 * members for JSON access, element construction and error reporting.
 */
public class GFModel extends JSONBase {

  private static final String KEY_CAPABILITIES                   = "capabilities";
  private static final String KEY_FEATURES                       = "features";

  private static final String KEY_TOOLBAR                        = "toolBars";
  private static final String KEY_ITEM_GROUP                     = "toolItemGroups";
  private static final String KEY_CONTEXT_MENU                   = "contextMenus";
  private static final String KEY_ITEM                           = "toolItems";

  private static final String KEY_LANGUAGE                       = "lang";

  private static final String KEY_MENU_ITEMS                     = "items";
  private static final String KEY_ITEM_CONTROLLER                = "actionController";
  private static final String KEY_ITEM_CONTROLLER_CONFIG         = "controllerConfig";
  private static final String KEY_CONTENT_REF                    = "content";

  /**
   * A string value starting with "%" is looked up in the resource bundle with the prefix stripped,
   * so "%save" reads key "save"; a value starting with "%%" is left exactly as written.
   */
  private static final String TRANSLATE_INDICATOR                = "%";
  private static final String NO_TRANSLATE_INDICATOR             = "%%";

  /**
   * A string value starting with this prefix is replaced by a theme value whose key is the
   * remainder, so "theme.current.color" asks the theme for "color".
   */
  private static final String THEME_INDICATOR                    = "theme.current.";

  private static final String KEY_WEIGHT         = "weight";
  private static final String KEY_CONTENT        = "content";
  private static final String KEY_TYPE           = "type";
  private static final String KEY_MODULE         = "module";
  private static final String KEY_LABEL          = "label";
  private static final String KEY_ICON           = "icon";
  private static final String KEY_OPTIONS        = "options";
  private static final String KEY_ENVIRONMENT    = "environment";
  private static final String KEY_SLIDEOUT       = "slideout";

  private static final String KEY_CSS_STYLE      = "cssStyles";
  private static final String KEY_SVG_IMAGES     = "svgImages";

  private static final String KEY_EXCLUDED_FEATURES = "excludeFeatures";
  private static final String KEY_EXCLUDED_ITEMS    = "excludeItems";
  private static final String KEY_FEATURE_ID        = "featureId";

  private static final String KEY_DEFAULT_ACTIONS = "actions";

  private static final String KEY_ITEMS = "items";

  private static final String KEY_COLLECTION_CONTAINERS = "collectionContainers";
  private static final String KEY_COLLECTION_ITEMS      = "collectionItems";

  /**
   * Set as the module of extension content that names a type but no module.
   */
  private static final String CONTENTVIEW_V2_ADAPTOR_MODULE = "bi/glass/api/ExtensionViewAdaptor";
  private static final String TOOLITEM_MENU_ITEM = "MenuItem";

  /**
   * The two feature arrays that processExtensionMenuItems scans for entries of type MenuItem.
   */
  private static final String [] MENUS = { KEY_ITEM, KEY_CONTEXT_MENU };

  /**
   * Elements with no resolvable container are registered under this id, and the tree walk in
   * getCombinedJSON starts from it.
   */
  private static final String TOP_CONTAINER_ID = "com.ibm.ba.glass.root";

  /**
   * Registry of feature id to container id to the elements placed in that container; the outer
   * LinkedHashMap keeps features in the order they were first registered, which sets the output
   * order across features.
   */
  private Map<String, Map<String, List<GFUIElement>>>  elementsById = new LinkedHashMap<String, Map<String, List<GFUIElement>>>();
  /**
   * Keys copied from a MenuItem spec into the single entry of its new items array; every key
   * except "id" is also removed from the spec.
   */
  private static final String [] keysToMove = { "id", KEY_LABEL, KEY_ICON, KEY_WEIGHT, KEY_SLIDEOUT, KEY_OPTIONS, KEY_ENVIRONMENT };

  /**
   * Content object from application-file features: the first one found is kept and later ones are
   * merged into it.
   */
  private JSONObject contentRef;
  private List<GFFeature> features = new ArrayList<GFFeature>();
  /**
   * First non-null lensable flag per feature id, handed to each element of that feature just
   * before it is written.
   */
  private Map<String, Boolean> featureIsLensableById = new HashMap<String, Boolean>();

  /**
   * Filled from each feature's excludeFeatures and excludeItems arrays; they grow across all
   * contributions and are checked both during and after parsing.
   */
  private List<String> excludedSharedFeatures = new ArrayList<String>();
  private List<String> excludedSharedItems    = new ArrayList<String>();

  private GFModelConfig config;

  /**
   * Collection items from all features, merged by id, then handed to every feature.
   */
  private List<GFCollectionItem> collectionItems = new ArrayList<GFCollectionItem>();

  private final GFPerspective perspective;

  /**
   * Element id to the container it was last registered in, so a later element with the same id and
   * no container id lands in the same container.
   */
  private Map<String, String> itemContainerIds = new HashMap<String, String>();

  public GFModel() {
    super();
    this.perspective = new GFPerspective();
  }

  /**
   * Produces a combined JSON of all features contributed through the loader.
   *
   * @param config - the model configuration
   * @param loader - the loader providing the contributions
   *
   * @return the combined JSON object
   */
  public JSONObject getCombinedJSON(GFModelConfig config, PerspectiveLoader loader) throws ResourceNotFoundException {
    // Must run first: it fills every field that the writes below read.
    this.initialize(config, loader);
    JSONObject result = new JSONObject();
    // Writes the element tree straight into result, starting at the root container.
    getCombinedJSONHelper(result, TOP_CONTAINER_ID);

    try {
      if (contentRef != null) {
        result.put(KEY_CONTENT, contentRef);
      }

      if (config.getRequestLocale() != null) {
        result.put(KEY_LANGUAGE, config.getRequestLocale().getLanguage());
      }

      // The perspective adds its own keys to result here; features never add them.
      this.perspective.write(result);

      if (features != null) {
        // css styles
        writeCssStyles(result);

        // svg images
        writeSvgImages(result);

        // actions
        writeActions(result);
      }

      if (this.perspective.getCapabilities() != null) {
        result.put(KEY_CAPABILITIES, this.perspective.getCapabilities());
      }
    }
    catch (JSONException e) {
      // A JSON failure skips the remaining writes in this block, but the partly filled result is
      // still sorted and returned.
      this.logger.logException(e);
    }

    // Runs last so arrays from every section are ordered; it also strips the weight keys from the
    // arrays it sorts.
    sortByWeight(result);
    return result;
  }

  /**
   * Visits features in registry order, takes out the list of elements registered under the given
   * container id and writes each one into json. It then recurses with that element's own id as the
   * container id, so children nest under their parent. Because each list is removed before it is
   * written, a container's elements are written at most once, and an element whose id equals its
   * own container id does not recurse forever.
   */
  private void getCombinedJSONHelper(JSONObject result, String id) {
    for (String featureId : this.elementsById.keySet()) {
      Map<String, List<GFUIElement>> featureElements = this.elementsById.get(featureId);
      if (featureElements == null)
        continue;

      List<GFUIElement> elements = featureElements.remove(id);
      if (elements == null)
        continue;

      for (GFUIElement element : elements) {
        try {
          // evaluate for features/items exclusion.
          if (isElementExcluded(element) == true) {
            continue;
          }

          // The flag may be null when no feature with this id supplied one.
          element.setIsLensable(this.featureIsLensableById.get(featureId));
          // element.write adds the element to the parent JSON and returns the object that its
          // children go into; a null return leaves this element without nested children.
          JSONObject elementJson = element.write(result);
          if (elementJson == null)
            continue;
          String elementId = element.getId();
          getCombinedJSONHelper(elementJson, elementId);
        }
        catch (JSONException e) {
          this.logger.logException(e);
        }
      }
    }
  }

  /**
   * Matches the element id against excludeItems. An excluded element is skipped together with its
   * whole subtree, because the recursion never reaches its id. A kept collection container also
   * has its excluded collection items filtered as a side effect.
   */
  private boolean isElementExcluded(GFUIElement element) {
    boolean isExcluded = this.excludedSharedItems.contains(element.getId());

    if (isExcluded == false && element instanceof GFCollectionContainer) {
      GFCollectionContainer container = (GFCollectionContainer)element;
      container.filterCollectionItems(this.excludedSharedItems);
    }

    return isExcluded;
  }

  /**
   * Concatenates every feature's css style list, keeping duplicates, and sorts it alphabetically;
   * when nothing is collected the cssStyles key is left out.
   */
  private void writeCssStyles(JSONObject result) throws JSONException {
    // combine and sort css styles
    List<String> cssStyles = new ArrayList<String>();
    for (GFFeature feature : this.features) {
      List<String> featureCssStyles = feature.getCssStyles();
      if (featureCssStyles != null) {
        cssStyles.addAll(featureCssStyles);
      }
    }
    if (!cssStyles.isEmpty()) {
      Collections.sort(cssStyles);
      result.put(KEY_CSS_STYLE, cssStyles);
    }
  }

  /**
   * Same scheme as writeCssStyles, applied to svg image lists.
   */
  private void writeSvgImages(JSONObject result) throws JSONException {
    // combine and sort svg images
    List<String> svgImages = new ArrayList<String>();
    for (GFFeature feature : this.features) {
      List<String> featureSvgImages = feature.getSvgImages();
      if (featureSvgImages != null) {
        svgImages.addAll(featureSvgImages);
      }
    }
    if (!svgImages.isEmpty()) {
      Collections.sort(svgImages);
      result.put(KEY_SVG_IMAGES, svgImages);
    }
  }

  /**
   * Merges default actions of all features by action id, skipping actions with no items or no id.
   * For example, feature A's "open" with items [x] and feature B's "open" with items [y] produce
   * one "open" with items [x, y]. The output order follows HashMap iteration, not feature order.
   */
  private void writeActions(JSONObject result) throws JSONException {
    // combine actions
    Map<String, GFAction> defaultActions = new HashMap<String, GFAction>();
    for (GFFeature feature : features) {
      List<GFAction> actions = feature.getDefaultActions();

      if (actions == null) {
        continue;
      }

      for (GFAction action : actions) {
        if (action.getItems() == null) {
          continue;
        }

        String actionId = action.getId();

        if (actionId == null) {
          continue;
        }

        // Later actions with the same id append their items to the entry stored first.
        if (defaultActions.containsKey(actionId)) {
          GFAction defaultAction = defaultActions.get(actionId);
          defaultAction.getItems().addAll(action.getItems());
        }
        else {
          // The stored entry is a copy, so later appends go to the copy rather than to the first
          // feature's own action object.
          GFAction defaultAction = action.copy();
          defaultActions.put(actionId, defaultAction);
        }
      }
    }

    if (defaultActions.isEmpty() == false) {
      JSONArray jsonDefaultActions = new JSONArray();
      result.put(KEY_DEFAULT_ACTIONS, jsonDefaultActions);

      for (Map.Entry<String, GFAction> entry : defaultActions.entrySet()) {
        jsonDefaultActions.put(entry.getValue().toJSON());
      }
    }
  }

  /**
   * Parses contributions group by group, keeping the order of the groups and sorting features by
   * feature id inside each group. It then removes excluded features, parses the survivors into
   * elements, and finally distributes collection items and builds the lensable map.
   */
  private void initialize(GFModelConfig config, PerspectiveLoader loader) throws ResourceNotFoundException {
    this.config = config;

    // compareTo needs non-null feature ids, which parseContribution guarantees by dropping
    // features without one.
    Comparator<GFFeature> featureComparator = new Comparator<GFFeature>() {
      @Override
      public int compare(GFFeature feature1, GFFeature feature2) {
        return feature1.getFeatureId().compareTo(feature2.getFeatureId());
      }
    };

    List<GFFeature> allFeatures = new ArrayList<GFFeature>();
    for (List<ContributionObject> contributionGroup : loader.getContributionObjects()) {
      List<GFFeature> groupFeatures = new ArrayList<GFFeature>();
      for (ContributionObject contribution : contributionGroup) {
        List<GFFeature> contribFeatures = parseContribution(contribution);
        groupFeatures.addAll(contribFeatures);
      }
      // order features inside the group
      groupFeatures.sort(featureComparator);
      // add sorted features for group to the overall feature collection
      allFeatures.addAll(groupFeatures);
    }

    // exclude contributed features that shall be excluded
    Predicate<GFFeature> featurePredicate = feature -> this.excludedSharedFeatures.contains(feature.getFeatureId());
    // Second exclusion pass: an excludeFeatures entry found in a later contribution was not yet
    // known when earlier contributions were parsed.
    allFeatures.removeIf(featurePredicate);

    // parse model JSON data
    for (GFFeature gfFeature : allFeatures) {
      // Runs only after exclusion, so excluded features never register elements in the tree.
      parseFeature(gfFeature);
      this.features.add(gfFeature);
    }

    // Both steps need the full feature list, so they run after every feature has been parsed.
    injectCollectionItems(this.features, this.collectionItems);
    buildLensableFeatureMap(this.features, this.featureIsLensableById);
  }

  /**
   * Reads perspective data from the contribution, then turns each object in its features array
   * into a GFFeature. Before returning the feature it rewrites extension features, merges
   * application-file content, records exclusions and pulls out css and svg lists. Features without
   * an id, or already excluded, are dropped.
   */
  private List<GFFeature> parseContribution(ContributionObject contribution) {
    final String parseContext = "parseContribution";

    JSONObject json = contribution.getJson();
    ResourceBundle resourceBundle = contribution.getResourceBundle();

    List<GFFeature> result = new ArrayList<GFFeature>();

    // Only application files carry perspective details; every contribution still feeds
    // readContribution below.
    if (contribution.isApplicationFile()) {
      // read perspective details that exist in application file
      this.perspective.read(json);
    }

    // process contribution to user capabilities
    this.perspective.readContribution(json);

    // A contribution without a features array yields an empty list, but its perspective data has
    // already been read.
    JSONArray jsonFeatures = getJsonProperty(json, KEY_FEATURES, JSONArray.class, parseContext);

    if (jsonFeatures == null) {
      return result;
    }

    for (Object object : jsonFeatures) {
      // Non-object entries are logged and skipped rather than failing the whole contribution.
      if ((object instanceof JSONObject) == false) {
        this.logger.logError("Expecting JSONObject, but got: " + object.toString(), parseContext);
        continue;
      }

      JSONObject featureJSON = (JSONObject) object;
      GFFeature feature = new GFFeature(featureJSON, resourceBundle);

      String featureId = feature.getFeatureId();

      // Only exclusions registered so far are seen here; initialize checks again once all
      // contributions are known.
      if (featureId == null || this.excludedSharedFeatures.contains(featureId)) {
        // do not add feature without feature ID or excluded feature to overall model
        continue;
      }

      // For extensions the feature JSON is rewritten in place before anything else reads it. The
      // actions are taken from the whole contribution JSON, so every feature of one extension
      // contribution gets the same parsed actions.
      if (contribution.isExtension()) {
        // dealing with OSGi extension
        processExtensionFeature(featureJSON);

        // extract actions from the contribution JSON of the extension
        parseActionsFromExtension(json, feature, parseContext);
      }

      if (contribution.isApplicationFile()) {
        // Only application-file features can supply the shared content object.
        JSONObject tempContentRef = getJsonProperty(featureJSON, KEY_CONTENT, JSONObject.class, parseContext);
        if (tempContentRef != null) {
          if (this.contentRef == null) {
            this.contentRef = tempContentRef;
          } 
          else {
            try {
              // Folds this feature's content into the object kept from the first one; on failure
              // the earlier content stays as it was.
              merge(this.contentRef, tempContentRef);
            }
            catch (JSONException e) {
              Exception ex = new Exception("Could not merge content.", e);
              this.logger.logException(ex);
            }
          }
        }
      }

      // process shared resource exclusions
      registerExclusions(featureJSON);

      // process css styles
      parseCssStyles(featureJSON, feature, parseContext);

      // process svg images
      parseSvgImages(featureJSON, feature, parseContext);

      // add feature as contributed by this extension
      result.add(feature);
    }

    return result;
  }

  /**
   * Handles each optional section in turn. The strings are translated in place first, so the
   * elements built from them see final values. Toolbars, groups, menus, items and collection
   * containers are registered in the element tree, while actions and collection items are only
   * stored.
   */
  private void parseFeature(GFFeature feature) {
    final String parseContext = "parseFeature";

    ResourceBundle resourceBundle = feature.getResourceBundle();
    String featureId = feature.getFeatureId();

    JSONObject featureJSON = feature.getJson();

    // populate toolbar list inside feature
    JSONArray toolbars = getJsonProperty(featureJSON, KEY_TOOLBAR, JSONArray.class, parseContext);
    // Each section is optional; an absent key leaves the matching feature list untouched.
    if (toolbars != null) {
      // translate strings
      processArray(toolbars, resourceBundle);

      // extract elements
      List<GFToolBar> contributedToolbars = parseElementListInContext(toolbars, GFToolBar.class, featureId, parseContext + ":" + KEY_TOOLBAR);
      feature.setToolbars(contributedToolbars);
    }

    // populate tool item group list inside feature
    JSONArray buttonGroups = getJsonProperty(featureJSON, KEY_ITEM_GROUP, JSONArray.class, parseContext);
    if (buttonGroups != null) {
      // translate strings
      processArray(buttonGroups, resourceBundle);

      // extract elements
      List<GFToolItemGroup> contributedButtonGroups = parseElementListInContext(buttonGroups, GFToolItemGroup.class, featureId, parseContext + ":" + KEY_ITEM_GROUP);
      feature.setToolItemGroups(contributedButtonGroups);
    }

    // populate contextual menu list inside feature
    JSONArray contextMenus = getJsonProperty(featureJSON, KEY_CONTEXT_MENU, JSONArray.class, parseContext);
    if (contextMenus != null) {
      // translate strings
      processArray(contextMenus, resourceBundle);

      // extract elements
      List<GFToolItem> contributedToolItems = processMenus(feature, contextMenus, parseContext + ":" + KEY_CONTEXT_MENU);

      // Only non-empty results replace the feature's context menu list.
      if (contributedToolItems.isEmpty() == false) {
        for (GFToolItem contextMenu : contributedToolItems) {
          // mark the menu as context menu
          contextMenu.markAsContextMenu(true);
        }

        feature.setContextMenus(contributedToolItems);
      }
    }

    // populate tool item list inside feature
    JSONArray toolBarItems = getJsonProperty(featureJSON, KEY_ITEM, JSONArray.class, parseContext);
    if (toolBarItems != null) {
      // translate strings
      processArray(toolBarItems, resourceBundle);

      // extract elements
      List<GFToolItem> contributedToolItems = processMenus(feature, toolBarItems, parseContext + ":" + KEY_ITEM);

      if (contributedToolItems.isEmpty() == false) {
        feature.setToolItems(contributedToolItems);
      }
    }

    // populate default actions list inside feature
    JSONArray contributedDefaultActions = getJsonProperty(featureJSON, KEY_DEFAULT_ACTIONS, JSONArray.class, parseContext);
    // Default actions are not placed in the element tree; only writeActions outputs them.
    if (contributedDefaultActions != null) {
      // translate strings
      processArray(contributedDefaultActions, resourceBundle);

      // extract elements
      List<GFAction> defaultActions = parseElementList(contributedDefaultActions, GFAction.class, featureId, parseContext + ":" + KEY_DEFAULT_ACTIONS);
      // Replaces any action list set earlier on this feature, including one from
      // parseActionsFromExtension.
      feature.setDefaultActions(defaultActions);
    }

    // populate collection containers list inside feature
    JSONArray collectionContainers = getJsonProperty(featureJSON, KEY_COLLECTION_CONTAINERS, JSONArray.class, parseContext);
    if (collectionContainers != null) {
      // translate strings
      processArray(collectionContainers, resourceBundle);

      // extract elements
      List<GFCollectionContainer> contributedCollectionContainers = parseElementListInContext(collectionContainers, GFCollectionContainer.class, featureId, parseContext + ":" + KEY_COLLECTION_CONTAINERS);
      feature.setCollectionContainers(contributedCollectionContainers);
    }

    // populate collection items list inside feature
    JSONArray collectionItemsJson = getJsonProperty(featureJSON, KEY_COLLECTION_ITEMS, JSONArray.class, parseContext);
    if (collectionItemsJson != null) {
      // translate strings
      processArray(collectionItemsJson, resourceBundle);

      // extract elements
      List<GFCollectionItem> contributedCollectionItems = parseElementList(collectionItemsJson, GFCollectionItem.class, featureId, parseContext + ":" + KEY_COLLECTION_ITEMS);
      // Collection items go into the model-wide list rather than onto this feature;
      // injectCollectionItems hands them out later.
      storeCollectionItems(this.collectionItems, contributedCollectionItems);
    }
  }

  /**
   * For each new item, the first existing item with an equal id absorbs its properties, and the
   * new item is then dropped. For example, existing [a] plus new [a, b] gives [a (merged), b]. If
   * a merge throws, scanning continues, and if nothing else matches the new item is appended as a
   * separate entry.
   */
  private void storeCollectionItems(List<GFCollectionItem> allItems, List<GFCollectionItem> newItems) {
    if (newItems == null || newItems.isEmpty() == true) {
      return;
    }

    // Labelled so a successful merge can skip straight to the next new item instead of falling
    // through to the add.
    nextNewItem:
    for (GFCollectionItem newItem : newItems) {
      for (GFCollectionItem existingItem : allItems) {
        if (existingItem.getId().equals(newItem.getId()) == false) {
          continue;
        }

        try {
          existingItem.merge(existingItem.properties, newItem.properties);
          continue nextNewItem; //merged, so move on to the next new item
        }
        catch (JSONException e) {
          Exception ex = new Exception("Could not merge collection Item.", e);
          this.logger.logException(ex);
        }
      }

      // Reached only when no existing item accepted a merge.
      allItems.add(newItem);
    }
  }

  /**
   * Hands the same list of merged collection items to every non-null feature; nothing happens when
   * either list is empty.
   */
  private void injectCollectionItems(List<GFFeature> features, List<GFCollectionItem> collectionItems) {
    if (features == null || features.isEmpty() == true) {
      return;
    }

    if (collectionItems.isEmpty() == true) {
      return;
    }

    for (GFFeature feature : features) {
      if (feature != null) {
        feature.addCollectionItems(collectionItems);
      }
    }
  }

  /**
   * Parses and registers the tool items, then extracts the nested menu items of every menu, menu
   * contribution or menu item into the feature. Transient items are kept out of the returned list,
   * but their menu items are still extracted.
   */
  private List<GFToolItem> processMenus(GFFeature feature, JSONArray toolBarItems, String parseContext) {
    String featureId = feature.getFeatureId();
    List<GFToolItem> contributedToolItems = parseElementListInContext(toolBarItems, GFToolItem.class, featureId, parseContext);

    // extract menu items for ToolItems from menu contributions
    List<GFToolItem> toRemove = new ArrayList<GFToolItem>();
    for (GFToolItem contributedToolItem : contributedToolItems) {
      if (contributedToolItem.isMenu()
        || contributedToolItem.isMenuContribution()
        || contributedToolItem.isMenuItem()) {
        List<GFToolMenuItem> contributedMenuItems = extractMenuItems(contributedToolItem, featureId, parseContext);
        feature.addToolMenuItems(contributedMenuItems);
      }

      // Transient items only add entries to menus declared elsewhere, so they must not appear as
      // items of their own.
      if (contributedToolItem.isTransient()) {
        // do not add this to contributed items list
        // since it only contributes to existing menus
        toRemove.add(contributedToolItem);
      }
    }

    contributedToolItems.removeAll(toRemove);
    return contributedToolItems;
  }

  /**
   * Moves the nested items array out of a menu-like tool item and registers each entry as a child
   * of a container. For a menu the container is its own id; for a menu contribution or menu item
   * it is the item's containerId. Returns null when there are no nested items or no container id.
   */
  private List<GFToolMenuItem> extractMenuItems(GFToolItem contributedToolItem, String featureId, String parseContext) {
    JSONObject contributedItemProperties = contributedToolItem.getProperties();
    JSONArray contributedItems = getJsonProperty(contributedItemProperties, KEY_MENU_ITEMS, JSONArray.class, parseContext);
    
    if (contributedItems == null)
      return null;

    // remove menu items from the container properties
    contributedItemProperties.remove(KEY_MENU_ITEMS);

    // The items key has already been removed above, so a contribution with no container id still
    // loses its nested items before returning null.
    String containerId = null;
    if (contributedToolItem.isMenu()) {
      // get the ID of the parent menu
      containerId = contributedToolItem.getId();
    }
    else if (contributedToolItem.isMenuContribution() || contributedToolItem.isMenuItem()) {
      containerId = contributedToolItem.getContainerId();
    }

    if (containerId == null)
      return null;

    // register the containerId to the menu item by feature Id
    Map<String, List<GFUIElement>> featureElements = this.elementsById.get(featureId);
    if (featureElements == null) {
      featureElements = new HashMap<String, List<GFUIElement>>();
      this.elementsById.put(featureId, featureElements);
    }

    List<GFUIElement> elements = featureElements.get(containerId);
    if (elements == null) {
      elements = new ArrayList<GFUIElement>();
      featureElements.put(containerId, elements);
    }

    String menuController = getJsonProperty(contributedItemProperties, KEY_ITEM_CONTROLLER, String.class, parseContext);
    JSONObject menuControllerConfig = getJsonProperty(contributedItemProperties, KEY_ITEM_CONTROLLER_CONFIG, JSONObject.class, parseContext);

    // extract all menu items contributed for this menu contribution
    List<GFToolMenuItem> contributedMenuItems = parseElementList(contributedItems, GFToolMenuItem.class, featureId, parseContext + ":" + KEY_MENU_ITEMS);

    for (GFToolMenuItem contributedMenuItem : contributedMenuItems) {
      // Each menu item of a MenuItem entry gets its own feature id built from the contributing
      // one: feature "f1" with item "open" becomes "f1.open".
      if (contributedToolItem.isMenuItem()) {
        // menu item contributions get a feature Id derived from the contributing feature
        JSONObject menuItemProps = contributedMenuItem.getProperties();
        String newFeatureId = featureId + '.' + contributedMenuItem.getId();
        try {
          menuItemProps.put(KEY_FEATURE_ID, newFeatureId);
        } catch (JSONException e) {
            Exception ex = new Exception("Feature Id could not be updated for menu item.", e);
            this.logger.logException(ex);
        }
      }

      // Registered under the resolved container, so the tree walk writes it inside that menu.
      elements.add(contributedMenuItem);

      // add the controller for the menu item, if present
      if (menuController != null) {
        // The container's controller and its config are copied onto every menu item.
        contributedMenuItem.setController(menuController);
        contributedMenuItem.setControllerConfig(menuControllerConfig);
      }
    }

    // remove the controller related properties from menu container
    if (menuController != null) {
      // Removed only when a controller was present, so the container JSON no longer carries
      // settings that now live on its items.
      contributedItemProperties.remove(KEY_ITEM_CONTROLLER);
      contributedItemProperties.remove(KEY_ITEM_CONTROLLER_CONFIG);
    }

    return contributedMenuItems;
  }

  /**
   * Parses the array and registers each non-transient element in the tree. The container is the
   * element's own containerId, else the container already recorded for an element with the same id
   * (also from other features), else the root. For example, toolbar "tb" with no container goes to
   * the root, and item "x" with containerId "tb" goes under "tb".
   */
  private <T extends GFUIElement> List<T> parseElementListInContext(JSONArray json, Class<T> expectedType, String featureId, String parseContext) {
    // register the containerId to the elements, if specified, grouped by feature Id
    Map<String, List<GFUIElement>> featureElements = this.elementsById.get(featureId);
    if (featureElements == null) {
      featureElements = new HashMap<String, List<GFUIElement>>();
      this.elementsById.put(featureId, featureElements);
    }

    List<T> result = parseElementList(json, expectedType, featureId, parseContext);
    for (T element : result) {
      if (element.isTransient()) {
        // not a top level contribution so skip
        continue;
      }

      // Transient elements are still returned to the caller even though they are not registered.
      String containerId = element.getContainerId();
      if (containerId == null) {
        // Lets a repeat contribution of an element id, e.g. from another feature, follow the first
        // one into its container.
        containerId = this.itemContainerIds.get(element.getId());

        if (containerId == null) {
          containerId = TOP_CONTAINER_ID; //top level element
        }
      }

      List<GFUIElement> elements = featureElements.get(containerId);

      if (elements == null) {
        elements = new ArrayList<GFUIElement>();
        featureElements.put(containerId, elements);
      }

      elements.add(element);
      // Remembers the chosen container so later same-id elements without a containerId end up in
      // the same place.
      this.itemContainerIds.put(element.getId(), containerId);
    }
    return result;
  }

  /**
   * Walks every value of the object tree and replaces, in place, each string that processString
   * changes.
   */
  private void processValue(JSONObject json, ResourceBundle resourceBundle) {

    // we iterate each value to process strings that must be translated
    // we must iterate the entire tree since the resource may override any part of the content.
    for (Object key : json.keySet()) {
      Object value = json.get(key);
      if (value instanceof JSONObject) {
        processValue((JSONObject) value, resourceBundle);
      }
      else if (value instanceof JSONArray) {
        processArray((JSONArray) value, resourceBundle);
      }
      else if (value instanceof String) {
        String stringValue = value.toString();
        String processedValue = processString(stringValue, resourceBundle);
        if (processedValue != null) {
          // A null from processString means the string stays as it is.
          json.put(key, processedValue);
        }
      }
    }
  }

  /**
   * Array counterpart of processValue; a failing replacement is logged and the element keeps its
   * old value.
   */
  private void processArray(JSONArray json, ResourceBundle resourceBundle) {

    // we iterate each value to process strings that must be translated
    // we must iterate the entire tree since the resource may override any part of the content.
    for (int i = 0; i < json.length(); i++) {
      Object value = json.get(i);
      if (value instanceof JSONObject) {
        processValue((JSONObject) value, resourceBundle);
      }
      else if (value instanceof JSONArray) {
        processArray((JSONArray) value, resourceBundle);
      }
      else if (value instanceof String) {
        String processedValue = processString((String)value, resourceBundle);
        if (processedValue != null) {
          try {
            json.put(i, processedValue);
          }
          catch (JSONException e) {
            this.logger.logException(e);
          }
        }
      }
    }
  }

  /**
   * Returns the replacement string, or null to leave the value unchanged. With a bundle holding
   * "title", "%title" becomes the bundle's text, while "%%title", "%missing" and "plain" all stay
   * as written.
   */
  private String processString(String value, ResourceBundle resourceBundle) {
    // The theme prefix is checked first and works even when no resource bundle is supplied.
    if (value.startsWith(THEME_INDICATOR)) {
      return getThemeValue(value.substring(THEME_INDICATOR.length()));
    }
    else {
      if (resourceBundle == null) {
        return null;
      }
      if (value.startsWith(TRANSLATE_INDICATOR) == false) {
        return null;
      }
      // Needed because a "%%" value also passes the "%" check above.
      if (value.startsWith(NO_TRANSLATE_INDICATOR) == true) {
        return null;
      }

      String translateKey = value.substring(TRANSLATE_INDICATOR.length());

      if (resourceBundle.containsKey(translateKey) == false) {
        return null;
      }

      // containsKey was checked first, so this lookup does not fail for a missing key.
      return resourceBundle.getString(translateKey);
    }
  }

  /**
   * Without a theme the stripped key itself becomes the value, e.g. "theme.current.color" turns
   * into "color".
   */
  private String getThemeValue(String key) {
    Theme theme = this.config.getTheme();
    String retVal;

    if (theme == null) {
      retVal = key;
    } else {
      retVal = theme.getValue(key);
    }
    return retVal;
  }

  /**
   * Orders objects by descending weight, puts weighted objects before unweighted ones, and breaks
   * ties by ascending id. Weights 10, 5 and none sort as 10, 5, none; two equal weights fall back
   * to their ids.
   */
  private class WeightComparator implements Comparator<JSONObject> {

    private int compareIds(JSONObject jsonA, JSONObject jsonB) {
      int result = 0;
      try {
        String idA = jsonA.getString("id");
        String idB = jsonB.getString("id");
        result = idA.compareTo(idB);
      } catch (JSONException jsone) {
        // An object without an id compares as equal rather than failing the sort.
        GFModel.this.logger.logInfoException("comparing elements with no id", jsone);
      }
      return result;
    }

    @Override
    public int compare(JSONObject jsonA, JSONObject jsonB) {
      try {
        boolean hasWeightA = jsonA.containsKey("weight");
        boolean hasWeightB = jsonB.containsKey("weight");

        if (hasWeightA && hasWeightB) {
          // A weight that is not an integer throws, which is logged, and the pair then compares as
          // equal.
          int weightA = jsonA.getInt("weight");
          int weightB = jsonB.getInt("weight");
          if (weightA < weightB)
            return 1;
          else if (weightA > weightB)
            return -1;
        } else if (hasWeightA)
          return -1;
        else if (hasWeightB) {
          return 1;
        }
        return compareIds(jsonA, jsonB);
      } catch (JSONException e) {
        GFModel.this.logger.logException(e);
        return 0;
      }
    }
  }

  /**
   * Recurses into every nested object and array, so arrays at any depth are ordered.
   */
  private void sortByWeight(JSONObject json) {
    for (Object key : json.keySet()) {
      Object value = json.get(key);

      if (value instanceof JSONObject) {
        sortByWeight((JSONObject)value);
      } 
      else if (value instanceof JSONArray) {
        sortByWeight((JSONArray)value);
      }
    }
  }

  /**
   * Orders nested values first, then sorts this array only if all its entries are objects and at
   * least one has a weight. Weight keys are removed from every entry of a sorted array, while
   * weights in arrays that were not sorted stay in place.
   */
  private void sortByWeight(JSONArray jsonArray) {
    boolean hasWeight = false;
    boolean allJSONObjects = true;
    Iterator<?> i = jsonArray.iterator();

    while (i.hasNext()) {
      Object element = i.next();

      if (element instanceof JSONObject) {
        sortByWeight((JSONObject)element);
        hasWeight = hasWeight || ((JSONObject)element).containsKey("weight");
      } 
      else if (element instanceof JSONArray) {
        sortByWeight((JSONArray)element);
        allJSONObjects = false;
      }
      else {
        allJSONObjects = false;
      }
    }

    // Arrays mixing objects with other values, or having no weights at all, keep their original
    // order.
    if (hasWeight && allJSONObjects) {
      try {
        List<JSONObject> sortedElements = new ArrayList<JSONObject>(jsonArray.length());
        for (int index = 0; index < jsonArray.length(); index++)
          sortedElements.add(jsonArray.getJSONObject(index));
        Collections.sort(sortedElements, new WeightComparator());

        // The entries were copied out above, so clearing and re-adding puts them back in sorted
        // order.
        jsonArray.clear();

        for (int index = 0; index < sortedElements.size(); index++) {
          JSONObject element = sortedElements.get(index);
          if (element.containsKey("weight")) {
            element.remove("weight");
          }
          jsonArray.add(sortedElements.get(index));
        }
      } 
      catch (JSONException e) {
        this.logger.logException(e);
      }
    }
  }

  /**
   * Adapts an extension feature's content first, then turns its MenuItem entries into menu
   * contributions.
   */
  private void processExtensionFeature(JSONObject feature) {
    injectContentViewAdaptorModule(feature);
    processExtensionMenuItems(feature);
  }

  /**
   * Both lists only grow, and duplicates are allowed because lookups only use contains.
   */
  private void registerExclusions(JSONObject featureJSON) {
    // register shared resources excluded
    List<String> excludedFeatures = getJsonArray(featureJSON, KEY_EXCLUDED_FEATURES, String.class, KEY_EXCLUDED_FEATURES);
    if (excludedFeatures != null) {
      this.excludedSharedFeatures.addAll(excludedFeatures);
    }

    List<String> excludedItems = getJsonArray(featureJSON, KEY_EXCLUDED_ITEMS, String.class, KEY_EXCLUDED_ITEMS);
    if (excludedItems != null) {
      this.excludedSharedItems.addAll(excludedItems);
    }
  }

  /**
   * Content that names a type but no module gets the adaptor module added, e.g. {type:"x"} gains
   * module set to the adaptor. Content that already has a module, or has no type, is removed from
   * the feature.
   */
  private void injectContentViewAdaptorModule(JSONObject feature) {
    JSONObject content = getJsonProperty(feature, KEY_CONTENT, JSONObject.class, KEY_CONTENT);
    if (content != null) {
      String module = getJsonProperty(content, KEY_MODULE, String.class, KEY_MODULE);
      String type = getJsonProperty(content, KEY_TYPE, String.class, KEY_TYPE);

      // Both conditions are needed; every other combination drops the content.
      if (module == null && type != null) {
        try {
          content.put(KEY_MODULE, CONTENTVIEW_V2_ADAPTOR_MODULE);
        }
        catch (JSONException e) {
          Exception ex = new Exception("Unable to set v2 contentView adaptor for extension", e);
          this.logger.logException(ex);
        }
      }
      else {
        // content that cannot be adapted is dropped from the feature
        feature.remove(KEY_CONTENT);
      }
    }
  }

  /**
   * Scans the toolItems and contextMenus arrays for entries whose type equals MenuItem ignoring
   * case; a non-object entry throws, is logged, and the scan continues with the next one.
   */
  private void processExtensionMenuItems(JSONObject feature) {
    for (int i = 0; i < MENUS.length; i++) {
      JSONArray genericItemSpec = getJsonProperty(feature, MENUS[i], JSONArray.class, MENUS[i]);
      if (genericItemSpec == null) {
        continue;
      }

      for (int j = 0; j < genericItemSpec.length(); j++) {
        try {
          JSONObject spec = genericItemSpec.getJSONObject(j);
          String type = getJsonProperty(spec, KEY_TYPE, String.class, KEY_TYPE);
          if (type != null && type.compareToIgnoreCase(TOOLITEM_MENU_ITEM) == 0) {
            convertToMenuContributionSpec(spec);
          }
        }
        catch (JSONException e) {
          Exception ex = new Exception("Invalid spec uploaded for context menu item.", e);
          this.logger.logException(ex);
        }
      }
    }
  }

  /**
   * Rewrites a MenuItem spec in place. For example, {id:"a", type:"MenuItem", label:"L", weight:5}
   * becomes {id:"a", type:"MenuItem", items:[{id:"a", label:"L", weight:5}]}. The type key is not
   * in keysToMove, so it stays on the spec.
   */
  private void convertToMenuContributionSpec(JSONObject spec) {
    //Move necessary keys into item block
    try {
      JSONObject item = new JSONObject();
      for (int i = 0; i < keysToMove.length; i++) {
        Object value = getJsonProperty(spec, keysToMove[i], Object.class, keysToMove[i]);
        // The id stays on the spec and is also copied into the item, so both keep it.
        if (keysToMove[i].compareToIgnoreCase("id") != 0) {
          spec.remove(keysToMove[i]);
        }
        if (value != null) {
          item.put(keysToMove[i], value);
        }
      }
      JSONArray items = new JSONArray();
      items.add(item);
      // Uses the same items key that extractMenuItems later reads and removes.
      spec.put(KEY_ITEMS, items);
    }
    catch (JSONException e) {
      Exception ex = new Exception("Unable to convert Menu Item to Menu Contribution", e);
      this.logger.logException(ex);
    }
  }

  /**
   * Keeps the first non-null lensable flag per feature id; a null entry may be replaced by a later
   * feature with the same id. With flags null then true the result is true; with false then true
   * it stays false.
   */
  private void buildLensableFeatureMap(List<GFFeature> features, Map<String, Boolean> featureIsLensableById) {
    for (GFFeature feature : features) {
      // process feature id and lensable element;
      String featureId = feature.getFeatureId();
      // Only a non-null value blocks replacement.
      if (featureIsLensableById.containsKey(featureId) && featureIsLensableById.get(featureId) != null) {
        // do nothing if featureId has already been encountered
      } else {
        featureIsLensableById.put(featureId, feature.getIsLensable());
      }
    }
  }

  /**
   * Moves the css style list from the feature JSON onto the feature; the key is removed only when
   * an array was present, and an empty array still yields an empty list.
   */
  private void parseCssStyles(JSONObject featureJSON, GFFeature feature, String parseContext) {
    JSONArray cssStylesArray = getJsonProperty(featureJSON, KEY_CSS_STYLE, JSONArray.class, parseContext);
    List<String> cssStyles = convertJsonArrayToList(cssStylesArray, parseContext + ":" + KEY_CSS_STYLE);
    if (cssStyles != null) {
      feature.setCssStyles(cssStyles);
      // Removed so the list appears only in the sorted, combined output of writeCssStyles.
      featureJSON.remove(KEY_CSS_STYLE);
    }
  }

  /**
   * Same scheme as parseCssStyles for svg images.
   */
  private void parseSvgImages(JSONObject featureJSON, GFFeature feature, String parseContext) {
    JSONArray svgImagesArray = getJsonProperty(featureJSON, KEY_SVG_IMAGES, JSONArray.class, parseContext);
    List<String> svgImages = convertJsonArrayToList(svgImagesArray, parseContext + ":" + KEY_SVG_IMAGES);
    if (svgImages != null) {
      feature.setSvgImages(svgImages);
      featureJSON.remove(KEY_SVG_IMAGES);
    }
  }

  /**
   * Builds one GFAction per entry of the actions array, with a properties object holding only the
   * entry's items. An entry missing its id or items throws, which abandons the whole list and
   * leaves the feature's actions unset.
   */
  private void parseActionsFromExtension(JSONObject featureJSON, GFFeature feature, String parseContext) {
    try {
      JSONArray actionsArray = getJsonProperty(featureJSON, KEY_DEFAULT_ACTIONS, JSONArray.class, parseContext);
      if ((actionsArray == null) || actionsArray.isEmpty()) {
        return;
      }

      List<GFAction> parsedActions = new ArrayList<GFAction>();
      String featureId = feature.getFeatureId();
      for (int i = 0; i < actionsArray.length(); i++) {
        JSONObject action = actionsArray.getJSONObject(i);
        // Both the id and the items are required; either one missing triggers the catch below.
        String actionId = action.getString("id");

        // properties are used only to store the action items
        JSONObject actionItems = new JSONObject();
        actionItems.put(KEY_ITEMS, action.getJSONArray(KEY_ITEMS));

        GFAction defaultAction = new GFAction();
        defaultAction.initialize(actionId, featureId, actionItems, null);
        parsedActions.add(defaultAction);
      }
      // Set only after every entry has parsed.
      feature.setDefaultActions(parsedActions);
    }
    catch (JSONException e) {
      Exception ex = new Exception("Unable to parse actions from extension", e);
      this.logger.logException(ex);
    }
  }

  /**
   * Returns null for a null array, which callers treat as "leave the key in place". Non-string
   * entries are logged and skipped, and empty strings are dropped, so ["a", "", 3] becomes ["a"].
   */
  private List<String> convertJsonArrayToList(JSONArray array, String parseContext) {
    List<String> list = null;
    if (array != null) {
      list = new ArrayList<String>(array.length());
      Iterator<?> i = array.iterator();
      while (i.hasNext()) {
        Object value = i.next();
        if (value instanceof String) {
          String str = (String) value;
          if (!str.isEmpty())
            list.add(str);
        } else {
          this.logger.logError("Expecting String, but got: " + value.toString(), parseContext);
        }
      }
    }
    return list;
  }
}
