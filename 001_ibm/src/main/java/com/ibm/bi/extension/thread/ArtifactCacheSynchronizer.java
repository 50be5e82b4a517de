package com.ibm.bi.extension.thread;

import com.ibm.ba.glass.annotations.Cache;
import com.ibm.ba.glass.annotations.Loader;
import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.exception.JSONFormatException;
import com.ibm.ba.glass.loader.FSBaseLoader;
import com.ibm.ba.glass.loader.FSThemeLoader;
import com.ibm.ba.glass.utils.CacheArtifact;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.ExtensionUtils;
import com.ibm.bi.extension.cache.CACacheKeyGenerator;
import com.ibm.bi.extension.loader.CABaseLoader;
import com.ibm.bi.extension.loader.CAExtensionLoader;
import com.ibm.bi.extension.loader.CAFileSysExtLoader;
import com.ibm.bi.extension.loader.CAThemeLoader;
import com.ibm.bi.extension.utils.ContentHandler;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.soap.restful.ContentManager;
import com.ibm.bi.soap.restful.PathBuilder;
import com.ibm.bi.soap.services.BiBus;
import com.ibm.bi.soap.services.SoapContext;
import com.ibm.bi.soap.services.SoapTransportFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

import javax.enterprise.context.ContextNotActiveException;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileDeleteStrategy;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This {@code ArtifactCacheSynchronizer} synchronizes extensions and themes
 * between CM and the es cache.
 *
 * This class parses only extensions and themes stored in Content Manager.
 */
public class ArtifactCacheSynchronizer
{

  public static final String CLASS_NAME = "ACS";
  private static final Logger LOGGER = LoggerFactory.getLogger(ArtifactCacheSynchronizer.class);

  private static final String OBJECTS = "objects";
  private static final String TMP_FOLDER = "_tmp";
  private static final String TENANT_ID_KEY = "tenantID";

  private ContentHandler contentHandler = null;

  private TrustedHttpServletRequest request = null;

  private Instance<CAThemeLoader> caThemeLoader;
  private Instance<FSThemeLoader> fsThemeLoader;
  private Instance<CAExtensionLoader> caExtLoader;
  private Instance<CAFileSysExtLoader> fsExtLoader;
  @Inject
  @Cache("NorbeviaAnalytics")
  private CACacheKeyGenerator cacheKeyGenerator;

  /**
   * Set ES CA theme loader.
   */
  @Inject
  public void setThemeLoader(@Loader("NorbeviaAnalytics") Instance<CAThemeLoader> caThemeLoader)
  {
    this.caThemeLoader = caThemeLoader;
  }

  /**
   * Set ES FS theme loader.
   */
  @Inject
  public void setFSThemeLoader(@Loader("FileSystem") Instance<FSThemeLoader> fsThemeLoader)
  {
    this.fsThemeLoader = fsThemeLoader;
  }

  /**
   * Set ES CA extension loader.
   */
  @Inject
  public void setExtensionLoader(@Loader("NorbeviaAnalytics") Instance<CAExtensionLoader> caExtLoader)
  {
    this.caExtLoader = caExtLoader;
  }

  /**
   * Set ES FS extensions.
   */
  @Inject
  public void setFSExtensionLoader(Instance<CAFileSysExtLoader> fsExtLoader)
  {
    this.fsExtLoader = fsExtLoader;
  }

  /**
   * Gets the {@link ContentHandler} instance.
   *
   * @return {@link ContentHandler}
   */
  protected ContentHandler getContentHandler()
  {
    // Built lazily on first use. If construction fails, the error is logged, contentHandler stays null, and
    // the next call tries again.
    if (this.contentHandler == null)
    {
      this.request = new TrustedHttpServletRequest();
      SoapContext soapContext = new TrustedContext(this.request);
      try
      {
        BiBus trustedBiBus = new BiBus(SoapTransportFactory.getInstance().create(), soapContext, "/");
        this.contentHandler = new ContentHandler(new ContentManager(this.request, trustedBiBus), trustedBiBus);
      }
      catch (Exception e)
      {
        LOGGER.error("Error obtaining connection to CM.", e);
      }
    }

    return this.contentHandler;
  }

  /**
   * Queries the CM for an object at the specified {@code path}.
   *
   * @param path
   *          The path to query.
   * @return {@code String} ID of the first object found, or null if none.
   * @throws ESException
   *           Thrown when querying CM fails.
   */
  protected String queryContainerObject(String path) throws ESException
  {
    ContentHandler handler = this.getContentHandler();
    if (handler == null)
    {
      throw new ESException("Error obtaining connection to CM.");
    }

    com.ibm.bi.json.JsonObject response = handler.query(path);
    String id = null;
    com.ibm.bi.json.JsonArray objects = response.getArray(OBJECTS);

    // Only the first match is used. An empty result leaves id null, so the caller falls back to
    // the plain path.
    if (!objects.isEmpty())
    {
      com.ibm.bi.json.JsonObject json = (com.ibm.bi.json.JsonObject) objects.get(0);
      id = json.getString("id");
    }
    return id;
  }

  /**
   * Gets the path to query on.
   *
   * @param id
   *          The ID of the object to retrieve.
   * @param containerPath
   *          The path to the previously selected object.
   * @return {@code String} The created path.
   */
  private static String getQueryPath(String id, String containerPath)
  {
    String queryPath = containerPath;

    // Prefer an id-based path when the container was found. Otherwise query by the original path.
    if (id != null)
    {
      queryPath = PathBuilder.fromId(id);
    }
    return queryPath;
  }

  /**
   * Queries the CM for objects under the loader's search path.
   *
   * @param cmLoader
   *          The CA loader that specifies the CM search path.
   * @return The objects array, or null if nothing has changed.
   * @throws ESException
   *           Thrown when the CM query fails.
   */
  protected JsonArray queryCMCustomizations(CABaseLoader cmLoader) throws ESException
  {
    String cmParentObjPath = cmLoader.getParentObjectPath();
    String objId = this.queryContainerObject(cmParentObjPath);
    String path = getQueryPath(objId, cmParentObjPath);
    ContentHandler handler = this.getContentHandler();

    try
    {
      JsonObject response;

      // The changed flag is read right after the query of the same kind, so themes and extensions
      // are tracked separately.
      boolean hasChanged;
      if (cmLoader instanceof CAThemeLoader)
      {
        response = handler.restlessQueryForThemes(path);
        hasChanged = handler.isThemeChanged();
      }
      else
      {
        response = handler.restlessQueryForExt(path);
        hasChanged = handler.isExtensionChanged();
      }

      // A null result makes syncCustomizations skip extraction and cache updates, leaving disk and
      // cache as they were.
      if (!hasChanged)
        return null;

      return response.getArray(OBJECTS);
    }
    catch (ESException e)
    {
      throw new ESException("Failed to query Content Manager.", e);
    }
  }

  /**
   * Synchronizes CM themes and extensions with the cache.
   */
  public void doSync()
  {
    // Themes are synced before extensions. An ESException in one is caught inside it, but a
    // ContextNotActiveException from either aborts the rest of this run.
    try
    {
      syncThemes();
      syncExtensions();
    }
    catch (ContextNotActiveException error)
    {
      LOGGER.error("Error synchronizing customizations", error);
    }
  }

  /**
   * Synchronize themes.
   */
  private void syncThemes() throws ContextNotActiveException
  {
    try
    {
      syncCustomizations(this.caThemeLoader.get(), this.fsThemeLoader.get());
    }
    catch (ESException | InvalidInputException e)
    {
      LOGGER.error("Error synchronizing themes.", e);
    }
  }

  /**
   * Synchronize extensions.
   */
  private void syncExtensions() throws ContextNotActiveException
  {
    try
    {
      syncCustomizations(this.caExtLoader.get(), this.fsExtLoader.get());
    }
    catch (ESException | InvalidInputException e)
    {
      LOGGER.error("Error synchronizing extensions.", e);
    }
  }

  /**
   * Query for, extract and update cache objects. The FS loader instance will be
   * used as a mechanism to processing the CM objects. The CA loader will be
   * used to query for CM objects.
   *
   * @param cmLoader
   *          The CA loader instance used to query for cm objects.
   * @param fsLoader
   *          The FS loader instance to reuse for processing the CM objects.
   * @throws ESException
   *           Thrown when loading customizations.
   * @throws InvalidInputException
   *           Thrown when loading customizations.
   */
  protected void syncCustomizations(CABaseLoader cmLoader, FSBaseLoader fsLoader) throws ESException,
      InvalidInputException
  {
    // Set before the query so that every loader call in this run carries the synchronizer's access
    // tag.
    fsLoader.getOptions().put("pointOfAccess", CLASS_NAME);
    JsonArray cmCustomizations = this.queryCMCustomizations(cmLoader);

    if (cmCustomizations != null)
    {
      // Extraction runs outside the write lock. Readers are blocked only for the folder swap and
      // cache update that follow.
      extractToTempDir(fsLoader, cmCustomizations);
      processAndUpdateCache(fsLoader, cmCustomizations);
    }
  }

  /**
   * Extract the customization objects queried from CM into to an
   * "rootfolder/_tmp/tenantID" folder on disk. If no definitions were found,
   * the structure will not be produced.
   *
   * @param fsLoader
   *          The file system loader used for extraction.
   * @param cmCustomizations
   *          The CM objects previously queried for.
   * @throws ESException
   *           Thrown when an error occurs during extraction.
   * @throws InvalidInputException
   *           Thrown when an error exists in customization zip definition.
   */
  private static void extractToTempDir(FSBaseLoader fsLoader, JsonArray cmCustomizations) throws ESException,
      InvalidInputException
  {
    Iterator<Object> iter = cmCustomizations.iterator();

    // we will use rootfolder/_tmp/ as a temporary holding folder for
    // extraction.
    // this will be replaced on synchronization. this only applies to CM
    // customizations.
    File tmpFolder = new File(fsLoader.getRootFolder() + File.separator + TMP_FOLDER);
    // Leftovers from an earlier run are removed first. Otherwise they would be moved into the
    // container folder along with the new content.
    FileDeleteStrategy.FORCE.deleteQuietly(tmpFolder);

    while (iter.hasNext())
    {
      JsonObject json = (JsonObject) iter.next();
      String encodedZip = json.getString("data");

      // Objects without a "data" payload are skipped here but still reach the cache update loop.
      if (encodedZip != null)
      {
        String defaultName = json.getString("defaultName");
        byte[] decodedZip = Base64.decodeBase64(encodedZip.getBytes());
        ByteArrayInputStream zipStream = new ByteArrayInputStream(decodedZip);

        try
        {
          // A JSONFormatException from one zip is logged and the next object is processed. Any
          // ESException or InvalidInputException, including a missing tenantID, stops the whole
          // extraction.
          fsLoader.initialize(zipStream);

          fsLoader.extract(defaultName, zipStream, getTempTargetFolder(json));
        }
        catch (JSONFormatException error)
        {
          LOGGER.error(error.getMessage());
        }
      }
    }
  }

  /**
   * Get the temp extraction target folder based on a CM customization object
   * JSON. i.e _tmp/tenantID
   *
   * @param customizationObject
   *          A CM customization object.
   * @return The target folder for extracting the provided customization.
   */
  private static String getTempTargetFolder(JsonObject customizationObject) throws ESException
  {
    // A missing tenantID throws. An empty one maps to "global", e.g. "_tmp/global". Tenant "t1"
    // gives "_tmp/t1", relative to the loader's root folder.
    String tenantID = getTenantID(customizationObject);

    if (tenantID.isEmpty())
    {
      return TMP_FOLDER + File.separator + "global";
    }
    return (TMP_FOLDER + File.separator + tenantID);
  }

  /**
   * Get the tenant ID from a CM customization JSON object.
   *
   * @param customizationObject
   *          The CM customization JSON object.
   * @return The tenant ID defined for the CM customization.
   * @throws ESException
   *           Thrown when the tenant ID could not be found.
   */
  private static String getTenantID(JsonObject customizationObject) throws ESException
  {
    String tenantID = customizationObject.getString(TENANT_ID_KEY);

    if (tenantID == null)
    {
      String msg = "Error parsing tenantID from customization JSON.";
      LOGGER.error(msg);
      throw new ESException(msg);
    }
    return tenantID;
  }

  /**
   * Replaces the customization folder with the new one and then processes
   * updates to dynamic cache.
   *
   * @param fsLoader
   *          The FS loader instance used to perform replace and update
   *          functions.
   * @param cmCustomizations
   *          CM customization JSON objects to update the cache with.
   * @throws ESException
   *           Thrown if a file replace fails.
   * @throws InvalidInputException
   *           Thrown upon parseSpecs with incorrect json.
   */
  private void processAndUpdateCache(FSBaseLoader fsLoader, JsonArray cmCustomizations) throws ESException,
      InvalidInputException
  {
    // The write lock comes from the shared ExtensionUtils lock, so readers that take its read lock
    // never see a half-replaced folder.
    Lock writeLock = this.getLock().writeLock();
    writeLock.lock();

    try
    {
      // The old folder must go first, because FileUtils.moveDirectory fails when the destination
      // already exists.
      this.deleteCustomizationFolder(fsLoader);
      this.replaceCustomizationFolder(fsLoader);
      // Must run after the swap and before updateCache, so that validation sees the newly
      // extracted specs.
      fsLoader.parseSpecs(); // updates the loaders jsonObject for
                             // validation in updateCache
      Iterator<Object> iter = cmCustomizations.iterator();

      while (iter.hasNext())
      {
        JsonObject json = (JsonObject) iter.next();
        String name = json.getString("defaultName");
        // Keys combine name and tenant, so two tenants with the same customization name get
        // separate entries.
        String cacheKey = cacheKeyGenerator.getCacheKeyWithTenantID(name, getTenantID(json));
        fsLoader.updateCache(json, cacheKey);
      }
    }
    catch (IOException e)
    {
      throw new ESException("An error occurred trying to synchronize extension type: " + fsLoader.getContainerName(),
          e);
    }
    finally
    {
      // Released in finally, so a failed swap or update cannot leave readers blocked.
      writeLock.unlock();
    }
  }

  /**
   * Delete the customizations folder location based on a file system loader.
   *
   * @param fsLoader
   *          The FS loader used to locate customization folder.
   * @throws ESException
   *           Thrown when loader methods fail.
   */
  protected void deleteCustomizationFolder(FSBaseLoader fsLoader) throws ESException
  {
    File customizationFolder = new File(fsLoader.getRootFolder() + File.separator + fsLoader.getContainerName());
    // A folder that is already absent is not an error.
    FileDeleteStrategy.FORCE.deleteQuietly(customizationFolder);
  }

  /**
   * Replaces the customization folder with the contents from the temp location.
   * <p>
   * If tmp folder does not exist, ensure customization folder.
   * </p>
   *
   * @param fsLoader
   *          The file system loader used to move the files.
   * @throws IOException
   *           Thrown when an error occurs during a move task.
   * @throws ESException
   *           Thrown when an error occurs retrieving extension root folder.
   */
  protected void replaceCustomizationFolder(FSBaseLoader fsLoader) throws IOException, ESException
  {
    File tmpFolder = new File(fsLoader.getRootFolder() + File.separator + TMP_FOLDER);
    File customizationFolder = new File(fsLoader.getRootFolder() + File.separator + fsLoader.getContainerName());

    // The move renames _tmp to the container folder, so _tmp no longer exists afterward. If
    // nothing was extracted, an empty container folder is created so it still exists.
    if (tmpFolder.exists())
    {
      FileUtils.moveDirectory(tmpFolder, customizationFolder);
    }
    else
    {
      FileUtils.forceMkdir(customizationFolder);
    }
  }

  /**
   * Gets a shared {@link ReadWriteLock}.
   *
   * @return {@link ReadWriteLock}
   */
  protected ReadWriteLock getLock()
  {
    return ExtensionUtils.getInstance().getLock();
  }

  // seeds the theme cache with the built-in IBM themes
  public void initializeCache()
  {

    // Built-in themes get version 0 and an epoch modificationTime of "1970-01-01T00:00:00Z". Cache
    // keys match their ids.
    JsonObject ibmThemeJson = new JsonObject();
    ibmThemeJson.put("defaultName", "IBM");
    ibmThemeJson.put("version", 0);
    ibmThemeJson.put("id", "IBM");
    ibmThemeJson.put("modificationTime", new Date(0L).toInstant().toString());

    JsonObject ibmModernThemeJson = new JsonObject();
    ibmModernThemeJson.put("defaultName", "IBM_Modern");
    ibmModernThemeJson.put("version", 0);
    ibmModernThemeJson.put("id", "IBM_Modern");
    ibmModernThemeJson.put("modificationTime", new Date(0L).toInstant().toString());

    CacheArtifact ibmThemeArtifact = new CacheArtifact(ibmThemeJson);
    CacheArtifact ibmModernThemeArtifact = new CacheArtifact(ibmModernThemeJson);

    ExtensionUtils.getInstance().getThemeCache().put("IBM", ibmThemeArtifact);
    ExtensionUtils.getInstance().getThemeCache().put("IBM_Modern", ibmModernThemeArtifact);
  }

}
