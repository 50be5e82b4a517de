package com.ibm.ba.glass.model;

import com.ibm.ba.glass.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Lenient readers: problems are logged and yield null or a skipped entry rather than an exception.
 */
public class JSONBase
{
  protected static final String KEY_ID            = "id";
  protected static final String COMMON_DIR        = "common";
  protected static final String PERSPECTIVE_COMMON = "common";

  protected Logger logger = new Logger();

  /**
   * Parse element list, processing them in order.
   * 
   * @param json
   *          JSON read from file
   * @param expectedType
   *          element class to instantiate for each entry
   */
  public <T extends GFUIElement> List<T> parseElementList(JSONArray json, Class<T> expectedType, String featureId, String parseContext)
  {
    List<T> result = new ArrayList<T>();

    // Non-object entries and entries without a string id are skipped. The rest keep their array
    // order.
    for (Object object : json)
    {
      if (!(object instanceof JSONObject))
      {
        logger.logError("Expecting JSONObject, but got: " + String.valueOf(object), parseContext);
        continue;
      }

      JSONObject objectJSON = (JSONObject) object;
      String id = getJsonProperty(objectJSON, KEY_ID, String.class, parseContext);

      // if we do not have an id for this item, consider it invalid
      if (id == null)
      {
        continue;
      }

      // The id is removed before initialize so it is not kept in properties. write adds the
      // qualified id back.
      objectJSON.remove(KEY_ID);

      T element;
      try
      {
        // The element class needs an accessible no-argument constructor. If creation fails, only
        // that entry is logged and skipped.
        element = expectedType.newInstance();
      }
      catch (IllegalAccessException | InstantiationException e)
      {
        Exception ex = new Exception("Internal error: " + parseContext, e);
        logger.logException(ex);
        continue;
      }

      element.initialize(id, featureId, objectJSON, logger);

      result.add(element);
    }

    return result;
  }

  /**
   * Get the JSON property, with logging.
   * 
   * @param json
   *          JSON to get property from
   * @param propertyName
   *          name of property
   * @return the property value, or null if it is missing or of the wrong type
   */
  public <T> T getJsonProperty(JSONObject json, String propertyName, Class<T> expectedType, String parserContents)
  {
    // A null object, a missing key and a null value all give null without logging. Only a read
    // error or a wrong type is logged.
    if (json == null)
    {
      return null;
    }

    if (!json.containsKey(propertyName))
    {
      return null;
    }

    Object object = null;
    try
    {
      object = json.get(propertyName);
    }
    catch (JSONException e)
    {
      Exception ex = new Exception(parserContents, e);
      logger.logException(ex);
      return null;
    }

    if (object == null)
    {
      return null;
    }

    try
    {
      // No conversion is done: a value of another type, such as a number read as String, is logged
      // and gives null.
      return expectedType.cast(object);
    }
    catch (ClassCastException e)
    {
      Exception ex = new Exception("Expecting " + expectedType + ", but got: " + object.toString() + ". [" + parserContents + "]", e);
      logger.logException(ex);
      return null;
    }
  }

  public <T> List<T> getJsonArray(JSONObject json, String propertyName, Class<T> expectedType, String parserContents)
  {
    JSONArray jsonArray = getJsonProperty(json, propertyName, JSONArray.class, parserContents);
    if (jsonArray == null)
    {
      return null;
    }

    // Wrong-typed elements are logged and skipped one by one, so the list can be shorter than the
    // array. Null elements are kept as null.
    List<T> result = new ArrayList<T>(jsonArray.length());

    for (int i = 0; i < jsonArray.length(); i++)
    {
      Object value = jsonArray.get(i);
      try
      {
        result.add(expectedType.cast(value));
      }
      catch (ClassCastException e)
      {
        Exception ex = new Exception("Expecting " + expectedType + ", but got: " + value.toString() + ". [" + parserContents + "]", e);
        logger.logException(ex);
        continue;
      }
    }

    return result;
  }

  /**
   * Merge one JSONObject onto another. Conflicts are resolved by using the merge value.
   * <p>
   * If the values for a key in each object are of different types, an error will get appended to the log.<br>
   * If the values are JSONObjects, they will get merged with this algorithm.<br>
   * Anything other case will result in the existing value getting replaced with the value to merge.
   * <p>
   * 
   * @param src
   *          the object that will get updated with the merge changes.
   * @param merge
   *          the object that supplies the new values
   * @throws JSONException
   */
  public void merge(JSONObject src, JSONObject merge) throws JSONException
  {
    for (Object key : merge.keySet())
    {
      Object existingValue = src.get(key);
      Object mergeValue = merge.get(key);
      if (existingValue != null)
      {
        // The merge value must be the existing value's class or a subclass. Otherwise the existing
        // value stays and an error is logged.
        if (mergeValue != null && !existingValue.getClass().isAssignableFrom(mergeValue.getClass()))
        {
          logger.logError(String.format("Unable to merge json key: %s. The existing and merge value have different object types",
              key), mergeValue.getClass().getName());
          continue;
        }
        // Nested objects are merged key by key. Arrays and other values are replaced whole.
        if (mergeValue instanceof JSONObject)
        {
          merge((JSONObject) existingValue, (JSONObject) mergeValue);
          continue;
        }
        src.put(key, mergeValue);
      }
      else
      {
        src.put(key, mergeValue);
      }
    }

  }

}
