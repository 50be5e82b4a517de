/*
 * Base for UI elements parsed from feature JSON. initialize qualifies the id with the feature id
 * and moves containerId and lensable out of the raw properties into fields. write appends the
 * element to the array that the subclass names through getSectionKey, or merges it into an
 * existing entry with the same id. initialize must run first, because write relies on id and
 * properties.
 */
package com.ibm.ba.glass.model;

import com.ibm.ba.glass.utils.Logger;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public abstract class GFUIElement extends JSONBase
{
  private static final String CONTAINER_ID = "containerId";

  public static final String ENV_KEY = "environment";
  public static final String ENV_CAPABILITIES_KEY = "capabilities";
  public static final String ENV_ROLES_KEY = "roles";
  public static final String ENV_DEVICES_KEY = "deviceTypes";
  public static final String ENV_MODES_KEY = "installModes";
  
  protected String            id;
  protected String            containerId;
  protected Boolean           isLensable; // when set, overrides the lensable property on write
  
  protected JSONObject        properties;

  protected abstract String getSectionKey();

  public void initialize(String id, String featureId, JSONObject contents, Logger logger)
  {
    if (id != null)
    {
      // An id without a dot gets the feature prefix: "save" in feature "core" becomes "core.save".
      // A dotted id is kept as is, and a null id leaves the field null.
      this.id = id.indexOf('.') < 0 ? featureId + '.' + id : id;
    }

    // The caller's object is kept and changed by the removals below, not copied.
    properties = contents;

    this.logger = logger;

    // Careful!  This currently requires the containerId to be on the element.
    String propertyContainerId = getJsonProperty(properties, CONTAINER_ID, String.class, CONTAINER_ID);
    if (propertyContainerId != null)
    {
      // containerId is removed from the properties and kept separately
      properties.remove(CONTAINER_ID);

      // Uses the same qualifying rule as the id, so a bare container name refers to this feature's
      // container.
      containerId = propertyContainerId.indexOf('.') < 0 ? featureId + '.' + propertyContainerId : propertyContainerId;
    }
    
    if(properties.containsKey("lensable"))
    {
      // A non-boolean value is logged and gives null, but the key is still removed.
      isLensable = getJsonProperty(properties, "lensable", Boolean.class, "lensable");
      properties.remove("lensable");
    }
  }

  public String getId()
  {
    return id;
  }

  public String getContainerId()
  {
    return containerId;
  }

  public JSONObject getProperties()
  {
    return properties;
  }
  
  public void setIsLensable(Boolean value)
  {
    // Null is ignored, so an override can be set or changed but never cleared.
    if(value != null)
    {
      isLensable = value;
    }
  }
  
  public Boolean getIsLensable()
  {
    return isLensable;
  }

  public JSONObject write(JSONObject json) throws JSONException
  {
    String sectionKey = getSectionKey();
    JSONArray section;
    if (json.containsKey(sectionKey))
    {
      section = (JSONArray) json.get(sectionKey);
    }
    else
    {
      section = new JSONArray();
      json.put(sectionKey, section);
    }

    // The clone keeps the id and lensable additions out of the stored properties.
    JSONObject elementJson = (JSONObject) properties.clone();

    // Add the id
    elementJson.put(KEY_ID, id);
    
    // make sure the lensable property is written correctly
    if(isLensable != null)
      elementJson.put("lensable", isLensable);

    // crude merge
    boolean merge = false;
    for (int i = 0; i < section.length(); i++)
    {
      JSONObject obj = section.getJSONObject(i);
      // Linear search by id. On a match, nested objects are merged and other values replaced, and
      // the returned object is the clone rather than the array entry.
      if (id.equals(obj.get(KEY_ID)))
      {
        merge = true;
        merge(obj, elementJson);
        break;
      }
    }

    if (!merge)
    {
      section.add(elementJson);
    }

    return elementJson;
  }

  public boolean isTransient()
  {
    // Subclasses override this to mark elements as transient.
    return false;
  }

}
