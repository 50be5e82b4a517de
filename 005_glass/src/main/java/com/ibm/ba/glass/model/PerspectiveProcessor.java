/*
 * Builds the raw combined JSON definition of a perspective. It always uses the English locale, the
 * default theme and the current master extension spec. The injected perspective loader loads the
 * model configuration first, then a new model combines it with that loader. The result is
 * converted from the json4j object to the other JSON object type. createModel and createTheme are
 * protected and can be overridden.
 */
package com.ibm.ba.glass.model;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.defaults.DefaultTheme;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.loader.ExtensionLoader;
import com.ibm.ba.glass.loader.PerspectiveLoader;
import com.ibm.ba.glass.resource.Theme;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.JsonObjectUtils;
import com.ibm.bi.json.JsonObject;

import java.util.Locale;

import javax.inject.Inject;

import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerspectiveProcessor
{
  
  private static final Logger LOGGER = LoggerFactory.getLogger(PerspectiveProcessor.class);
  
  private static final String DEFAULT_LANGUAGE = "en";
  
  @Inject @Managed
  private ExtensionLoader extLoader;
  
  @Inject @Managed
  private PerspectiveLoader perspectiveLoader;
  
  @Inject
  private DefaultTheme defaultTheme;

  public JsonObject generateRawDefinition(String perspectiveId) throws ResourceNotFoundException
  {
    // The locale is fixed to English and does not depend on the caller.
    GFModelConfig modelConfig = new GFModelConfig(perspectiveId, Locale.forLanguageTag(DEFAULT_LANGUAGE), createTheme(), getCurrentExtensions(), true);

    GFModel model = createModel();
    JSONObject definition = null;
    try 
    {
      // Loading must come first, because getCombinedJSON reads from the same loader.
      perspectiveLoader.load(modelConfig);
      definition = model.getCombinedJSON(modelConfig, perspectiveLoader);
    }
    catch (ResourceNotFoundException e)
    {
      // Rethrown as a new exception of the same type, with the original as its cause.
      throw new ResourceNotFoundException(e);
    }
    
    return JsonObjectUtils.convertToJsonObject(definition);
  }
  
  private JSONObject getCurrentExtensions()
  {
    JSONObject existingSpec;
    try
    {
      existingSpec = extLoader.getMasterExtension();
    }
    catch (ESException ioe)
    {
      // A failure to fetch the extension does not fail the request. It falls back to an empty
      // spec, which the log calls factory mode.
      LOGGER.error("Unable to get current extension spec. Defaulting to factoryMode.");
      existingSpec = new JSONObject();
    }
    return existingSpec;
  }

  protected GFModel createModel()
  {
    return new GFModel();
  }
  
  protected Theme createTheme()
  {
    // Each call builds a new Theme from the default theme's spec.
    return new Theme(defaultTheme.getSpec());
  }
  
}
