/*
 * A menu item written into the items array. initialize stores the feature id in its properties so
 * that write can later register the item's controller and optional config. These go into top-level
 * maps in the output, keyed by that feature id. setController and setControllerConfig must be
 * called before write, or nothing is registered.
 */
package com.ibm.ba.glass.model;

import com.ibm.ba.glass.utils.Logger;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class GFToolMenuItem extends GFUIElement
{

  private static final String       JSON_SECTION_KEY      = "items";
  private static final String       JSON_FEATURE_KEY      = "featureId";

  private static final String       JSON_CONTROLLERS_KEY  = "actionControllers";
  private static final String       JSON_CONTROLLER_CONFIG_KEY = "controllerConfig";

  private String                    controller;
  private JSONObject                controllerConfig;

  @Override
  protected String getSectionKey()
  {
    return JSON_SECTION_KEY;
  }

  public String getController()
  {
    return controller;
  }

  public void setController(String controller)
  {
    this.controller = controller;
  }

  public JSONObject getControllerConfig()
  {
    return controllerConfig;
  }

  public void setControllerConfig(JSONObject controllerConfig)
  {
    this.controllerConfig = controllerConfig;
  }

  @Override
  public void initialize(String id, String featureId, JSONObject contents, Logger logger)
  {
    super.initialize(id, featureId, contents, logger);
    // Always add the feature id property to the contents. 
    try
    {
      // The feature id becomes an ordinary property, so it also appears in the item's written
      // JSON. write reads it back to key the controller maps.
      properties.put(JSON_FEATURE_KEY, featureId);
    }
    catch (JSONException e)
    {
      logger.logException(e);
    } 
  }

  private JSONObject getFromJSON(String key, JSONObject json) throws JSONException
  {
    JSONObject result;
    // If the key is absent, an empty object is created and attached, so later puts land inside
    // json. A non-object value already under the key throws ClassCastException.
    if (json.containsKey(key))
    {
      result = (JSONObject)json.get(key);
    }
    else
    {
      result = new JSONObject();
      json.put(key, result);
    }

    return result;
  }

  @Override
  public JSONObject write(JSONObject json) throws JSONException
  {
    JSONObject result = super.write(json);
    if (controller != null)
    {
      // The controller maps are keyed by feature, so two items of the same feature with
      // controllers overwrite each other's entry.
      String featureId = properties.getString(JSON_FEATURE_KEY);
      JSONObject controllers = getFromJSON(JSON_CONTROLLERS_KEY, json);
      controllers.put(featureId, controller);

      // A config is written only when a controller is also set.
      if (controllerConfig != null)
      {
        JSONObject controllerConfigs = getFromJSON(JSON_CONTROLLER_CONFIG_KEY, json);
        controllerConfigs.put(featureId, controllerConfig);
      }
    }

    return result;
  }

}
