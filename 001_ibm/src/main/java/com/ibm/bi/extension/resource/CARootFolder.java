package com.ibm.bi.extension.resource;

import com.ibm.ba.glass.annotations.Folder;
import com.ibm.ba.glass.resource.RootFolder;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.config.ConfigurationPropertyFactory;
import com.ibm.bi.glass.services.UserProfileSettings;
import com.netflix.config.DynamicStringProperty;

import java.io.File;

import javax.inject.Inject;

@Folder("CARootFolder")
public class CARootFolder implements RootFolder
{
  protected static final String CONFIG_ROOT_PARAM = "temp";
  protected static final String ES_LOCATION = "esLocation";

  @Inject
  private UserProfileSettings ups;

  /**
   * Get the configuration object.
   *
   * @return {@link ConfigurationPropertyFactory}
   */
  protected ConfigurationPropertyFactory getConfiguration()
  {
    return ConfigurationPropertyFactory.getInstance();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getRootFolderPath() throws ESException
  {
    // "temp" is read first and used as the default for "esLocation", so esLocation wins when it is
    // set.
    String path = getConfiguration().getStringProperty(CONFIG_ROOT_PARAM).get();

    DynamicStringProperty prop = getConfiguration().getStringProperty(ES_LOCATION, path);
    // With no esLocation property, the "temp" value is kept.
    if (prop != null)
    {
      path = prop.get();
    }
    // A missing or empty result is an error rather than a relative path under the working
    // directory.
    if (path == null || path.isEmpty())
      throw new ESException("The root folder has not been configured.");
    return path;
  }

  /**
   * @return location of the tenant extensions folder under the root folder.
   */
  public String getExtensionsFolderPath() throws ESException
  {
    // Resolved per call, so the tenant part follows whichever user is current, e.g.
    // "<root>/extensions/t1".
    return getRootFolderPath() + File.separator + getExtensionsRelativePath();
  }

  /**
   * @return location of extensions folder i.e. /extensions.
   */
  public String getExtensionsRoot() throws ESException
  {
    return getRootFolderPath() + File.separator + "extensions";
  }

  /**
   * @return location of extension tenant folder i.e. /extensions/tenantID.
   */
  public String getExtensionsRelativePath()
  {
    return "extensions" + File.separator + getTenantId();
  }

  /**
   * Retrieves tenant id for logged in user. If no user, returns 'global'.
   *
   * @return : tenantID for logged in user.
   */
  private String getTenantId()
  {
    // Starts empty so that a failure in the profile lookup falls through to "global" below.
    String tenantID = "";
    try
    {
      tenantID = this.ups.getCurrentUserTenantID();
    }
    catch (Exception error)
    {
      // swallow exception
    }

    // Tenantless users share the "global" folder, the same name the synchronizer uses for
    // tenantless CM objects.
    if ("".equals(tenantID))
    {
      tenantID = "global";
    }
    return tenantID;
  }
}
