package com.ibm.bi.extension.model;

import com.ibm.bi.json.JsonObject;

/**
 * Holds where a customization lives in CM and which tenant it belongs to. Fields are set once in
 * the constructor and never changed.
 */
public class CustomizationMetaData
{
  private String name;
  private String resourceType;
  private String path;
  private String uri;
  private String tenantID;

  /**
   * Construct a new customization metadata object.
   * 
   * @param name
   *          customization defaultName.
   * @param resourceType
   *          resourceType of the customization.
   * @param path
   *          path to customization in CM.
   * @param uri
   *          uri of customization.
   * @param tenantID
   *          tenantID of customization.
   */
  public CustomizationMetaData(String name, String resourceType, String path, String uri, String tenantID)
  {
    this.name = name;
    this.resourceType = resourceType;
    this.path = path;
    this.uri = uri;
    this.tenantID = tenantID;
  }

  /**
   * @return A {@code JsonObject} representing the customization metadata.
   */
  public JsonObject getJson()
  {
    // Only the name and resourceType are written. Path, uri and tenantID are left out, and "type"
    // is always the literal "customization".
    JsonObject result = new JsonObject();
    result.put("defaultName", this.name);
    result.put("type", "customization");
    result.put("resourceType", this.resourceType);
    return result;
  }

  /**
   * @return customization name in CM.
   */
  public String getName()
  {
    return name;
  }

  /**
   * @return resourceType of object.
   */
  public String getResourceType()
  {
    return this.resourceType;
  }

  /**
   * @return tenant specific folder path.
   */
  public String getTenantedPathInCM()
  {
    // An empty tenantID returns the path unchanged. Otherwise the path is narrowed to the tenant's
    // catalog folder, e.g. "/cfg" with tenant "t1" gives "/cfg/catalogFolder[@name='t1']".
    // tenantID must be non-null here.
    String uploadPath = path;
    if (!tenantID.isEmpty())
    {
      uploadPath = uploadPath + "/catalogFolder[@name=\'" + tenantID + "\']";
    }
    return uploadPath;
  }

  /**
   * @return tenantID of customization.
   */
  public String getTenantID()
  {
    return this.tenantID;
  }

  /**
   * @return uri of customization.
   */
  public String getURI()
  {
    return this.uri;
  }

  /**
   * @return path to query for customization in Content Manager.
   */
  public String getPath()
  {
    return this.path;
  }
}
