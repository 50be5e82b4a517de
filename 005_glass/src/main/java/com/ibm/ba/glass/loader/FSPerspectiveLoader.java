/*
 * Builds the ordered list of contribution groups that makes up one perspective, taken from
 * perspective folders on disk and from extension entries in the config. load finds the requested
 * perspective's application, from application.json in its folder or else from a matching
 * extension. It then recurses up the "inherits" chain, so ancestors append their groups first, and
 * prepends the common groups unless excludeCommon is set. Each contribution carries its JSON and a
 * resource bundle from a locales folder. config, configRoot, excludeCommon and contribObjects are
 * reset by each load and read by getContributionObjects and the helpers.
 * getEmbeddedPerspectivesList separately lists every subfolder that holds an application.json.
 */
package com.ibm.ba.glass.loader;

import com.ibm.ba.glass.annotations.Loader;
import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.exception.JSONFormatException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.model.GFModelConfig;
import com.ibm.ba.glass.model.JSONBase;
import com.ibm.ba.glass.resource.Perspective;
import com.ibm.ba.glass.resource.RootFolder;
import com.ibm.ba.glass.utils.CustomPropertyUtils;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.JsonObjectUtils;
import com.ibm.ba.glass.utils.ResourceBundleLoader;
import com.ibm.bi.json.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Loader("FileSystem")
public class FSPerspectiveLoader extends JSONBase implements PerspectiveLoader {

	/**
	 * Custom property key; its value replaces the default location of root folder plus
	 * "perspectives".
	 */
	public static final String PERSPECTIVES_DIR_LOOKUP = "com.ibm.ba.PerspectivesDirectory"; //$NON-NLS-1$

	private static final Logger LOGGER = LoggerFactory.getLogger(FSPerspectiveLoader.class);
	
	private static final String CONTRIB_DIR = "contrib"; //$NON-NLS-1$
	private static final String APPLICATION_FILE = "application.json"; //$NON-NLS-1$
	private static final String JSON_FILE_EXT = "json"; //$NON-NLS-1$

	private static final String KEY_LOCALIZATION_FILE_NAME_REF = "localizationFileName"; //$NON-NLS-1$
	private static final String RESOURCE_DIR = "locales"; //$NON-NLS-1$

	private static final String KEY_EXTENSIONS = "extensions"; //$NON-NLS-1$
	private static final String KEY_PERSPECTIVE = "perspective"; //$NON-NLS-1$
	private static final String KEY_INHERITS = "inherits"; //$NON-NLS-1$
	private static final String KEY_EXCLUDE_COMMON = "excludeCommon"; //$NON-NLS-1$
	private static final String KEY_NAME = "name"; //$NON-NLS-1$

	/**
	 * Holds the config from the last load; the bundle loaders read its request locale and
	 * getExtensionContribution reads its extensions.
	 */
	private GFModelConfig config;
	private String configRoot;
	/**
	 * Has three states: null means no perspective in the chain has set the flag yet. The first
	 * value found, starting from the requested perspective, wins.
	 */
	private Boolean excludeCommon;

	// store sub-lists of contribution objects for different parts of the
	// inheritance graph because of the rule of only override at the same level
	private ArrayList<List<ContributionObject>> contribObjects = null;
	
	/**
	 * Supplies the default perspectives location and the extensions folder for extension bundles.
	 */
	@Inject @Managed
	private RootFolder rootFolder;
	@Inject
	private ResourceBundleLoader resourceBundleLoader;


	/**
	 * May return null when no custom property is set and the root folder cannot be read.
	 */
	public String getPerspectiveFilesLocation() {
		String defaultLocation = getDefaultPerspectiveFilesLocation();
		return CustomPropertyUtils.readCustomProperty(PERSPECTIVES_DIR_LOOKUP, defaultLocation);
	}

	/**
	 * Returns null on failure, and getEmbeddedPerspectivesList treats that as no perspectives.
	 */
	private String getDefaultPerspectiveFilesLocation() {
		try {
			return rootFolder.getRootFolderPath() + File.separator + "perspectives";
		} catch (ESException error) {
			LOGGER.error("Unable to get root folder.");
			return null;
		}
	}

	@Override
	public ArrayList<Perspective> getEmbeddedPerspectivesList() throws JSONFormatException {
		ArrayList<Perspective> perspectives = new ArrayList<>();

		String perspectivesDirectoryString = getPerspectiveFilesLocation();
		if (perspectivesDirectoryString == null) {
			return perspectives;
		}

		Path perspectivesDirectoryPath = Paths.get(perspectivesDirectoryString);

		try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(perspectivesDirectoryPath)) {
			for (Path directory : directoryStream) {
				Perspective perspective = getPerspectiveFromDirectory(directory);
				if (perspective != null) {
					perspectives.add(perspective);
				}
			}
		} catch (IOException ex) {
			LOGGER.debug("Unable to read list of embedded perspectives", ex); //$NON-NLS-1$
		}

		return perspectives;
	}

	private Perspective getPerspectiveFromDirectory(Path directory) throws JSONFormatException {
		// Only a regular file named application.json counts; other folders give null and are
		// skipped, while a JSON format error is passed on.
		final Path applicationFile = directory.resolve("application.json");
		if (Files.exists(applicationFile) && Files.isRegularFile(applicationFile)) {
			JsonObject jsonSpec = JsonObjectUtils.loadFromFile(applicationFile.toFile());
			JSONObject perspectiveSpec = JsonObjectUtils.convertToJSONObject(jsonSpec);
			String perspectiveName = directory.getFileName().toString();
			return new Perspective(perspectiveName, perspectiveSpec);
		}

		return null;
	}

	@Override
	public void load(GFModelConfig config) throws ResourceNotFoundException {

		// Get the plugin root
		configRoot = getPerspectiveFilesLocation();

		// All per-load state is reset here, so groups from an earlier load never build up in
		// contribObjects.
		this.config = config;
		this.excludeCommon = null;
		this.contribObjects = new ArrayList<List<ContributionObject>>();
		ArrayList<String> inheritanceChain = new ArrayList<String>();

		try {
			String perspective = config.getPerspectiveId();
			ContributionObject application = getApplication(perspective);
			if (application == null)
				throw new ResourceNotFoundException("Perspective not found: " + config.getPerspectiveId());
			loadPerspectiveContributions(perspective, application, inheritanceChain);
			// Common groups are added when no perspective in the chain set excludeCommon, or when
			// it was set to false.
			if (excludeCommon == null || !excludeCommon)
				loadCommonContributions();
		} catch (JSONException | IOException e) {
			// A ResourceNotFoundException caught here is rethrown unchanged; other JSON or IO
			// failures become a RuntimeException.
			if (e instanceof ResourceNotFoundException) {
				throw (ResourceNotFoundException) e;
			} else {
				throw new RuntimeException("Invalid json enountered while loading the perspective", e);
			}
		}
	}

	@Override
	public List<List<ContributionObject>> getContributionObjects() {

		return contribObjects;
	}

	/**
	 * Both groups are inserted at index 0, so the folder group ends up first. For example, [P]
	 * becomes [E, P] and then [F, P] with E in between, giving [F, E, P].
	 */
	protected void loadCommonContributions() throws JSONException {

		// get contributions from the extension system
		ContributionObject commonExtContrib = getExtensionContribution("common", false);

		addContribGroup(commonExtContrib, true);		// this goes to the top
		addContribGroup(getCommonFolderContributions(), true);

	}

	// load perspectives using recursion to handle inheritance
	private void loadPerspectiveContributions(String perspective, ContributionObject application,
			ArrayList<String> inheritanceChain) {
		// The requested perspective is visited first, so its excludeCommon setting wins over any
		// ancestor's.
		try {

			// Capture the common exclusion flag, the first time it's found
			// Note that this call gets the value from the perspective JSON, not the plugin
			if (excludeCommon == null)
				excludeCommon = getJsonProperty(application.getJson(), KEY_EXCLUDE_COMMON, Boolean.class, null);

			// update the inheritance chain to guard against inheritance loops
			inheritanceChain.add(perspective);

			// The recursion happens before this level adds its groups, so if A inherits B, B's
			// groups come before A's. The chain catches loops: A inheriting A, or A to B to A,
			// fails because the parent is already in the list.
			String superPerspective = getJsonProperty(application.getJson(), KEY_INHERITS, String.class, null);

			// recurse if need to inherit from another perspective
			if (superPerspective != null) {
				// Check for circular inheritance
				if (inheritanceChain.contains(superPerspective))
					throw new RuntimeException("Recursive inheritance error: " + perspective);

				ContributionObject superApplication = getApplication(superPerspective);
				if (superApplication == null)
					throw new ResourceNotFoundException("Perspective not found: " + superPerspective);
				loadPerspectiveContributions(superPerspective, superApplication, inheritanceChain);
			}

			// only combine contributions with others at the same level

			// get contributions from local contrib folder
			ArrayList<ContributionObject> perspectiveContributions = new ArrayList<ContributionObject>();

			// If contribution item is an extension then only add the extension contribution
			perspectiveContributions.add(application);
			// An extension-based application forms a group by itself. A file-based one is grouped
			// with its contrib folder JSON files, and any matching extension is then added as a
			// separate group after it.
			if (application.isExtension()) {
				addContribGroup(perspectiveContributions);

			} else {

				perspectiveContributions.addAll(getContribFolderContributions(perspective));
				addContribGroup(perspectiveContributions);

				// allow extension contributions
				// to be layered in at each extended contribution
				ContributionObject extContrib = getExtensionContribution(perspective, false);
				if (extContrib != null) {
					addContribGroup(extContrib, false);
				}
			}
		} catch (JSONException | IOException error) {
			throw new RuntimeException(error);
		}
	}

	/**
	 * A null contribution is ignored; otherwise it is wrapped in a one-element group.
	 */
	private void addContribGroup(ContributionObject contrib, boolean isCommon) {
		if (contrib != null) {
			ArrayList<ContributionObject> contribGroup = new ArrayList<ContributionObject>();
			contribGroup.add(contrib);
			addContribGroup(contribGroup, isCommon);
		}
	}

	private void addContribGroup(List<ContributionObject> contribGroup) {
		addContribGroup(contribGroup, false);
	}

	/**
	 * Null or empty groups are dropped; common groups go to index 0 and all others are appended.
	 */
	private void addContribGroup(List<ContributionObject> contribGroup, boolean isCommon) {
		if (contribGroup != null && contribGroup.size() > 0) {
			if (isCommon)
				// Add the common group before everything else
				contribObjects.add(0, contribGroup);
			else
				contribObjects.add(contribGroup);
		}
	}

	/**
	 * Reads the JSON files in configRoot/common as plain contributions.
	 */
	private List<ContributionObject> getCommonFolderContributions() throws JSONException {
		File commonDir = new File(configRoot, "common"); //$NON-NLS-1$
		return (getContributions(commonDir, false));
	}

	private List<ContributionObject> getContribFolderContributions(String perspective) throws JSONException {
		// set the plugin directory
		File perspectiveRoot = new File(configRoot, perspective);

		File pluginDir = new File(perspectiveRoot, CONTRIB_DIR);

		return (getContributions(pluginDir, false));

	}

	/**
	 * Resolves to configRoot/<perspective>/application.json.
	 */
	private File getApplicationFile(String perspective) {

		File perspectiveRoot = new File(configRoot, perspective);

		return new File(perspectiveRoot.getAbsolutePath(), APPLICATION_FILE);

	}

	/**
	 * The application file takes precedence over an extension of the same perspective; the result
	 * is null when neither exists.
	 */
	protected ContributionObject getApplication(String perspective) throws IOException, JSONException {

		ContributionObject contrib = null;

		// try to get the application file
		File applicationFile = getApplicationFile(perspective);
		if (applicationFile.exists()) {

			contrib = getContribution(applicationFile, true);

		} else {
			contrib = getExtensionContribution(perspective, true);
		}

		return (contrib);
	}

	/**
	 * The bundle name defaults to the file name without its last extension, so nav.json gives nav.
	 * A localizationFileName entry replaces it and marks the bundle as explicit.
	 */
	private ContributionObject getContribution(File file, boolean isApplication) throws JSONException, IOException {

		Boolean isDefaultMessageFile = true;
		try (FileInputStream in = new FileInputStream(file)) {
			JSONObject json = new JSONObject(in);
			String simpleFileName = file.getName();
			int pos = simpleFileName.lastIndexOf('.');
			if (pos >= 0)
				simpleFileName = simpleFileName.substring(0, pos);

			if (json.containsKey(KEY_LOCALIZATION_FILE_NAME_REF)) {
				simpleFileName = json.getString(KEY_LOCALIZATION_FILE_NAME_REF);
				isDefaultMessageFile = false;
			}

			/*
			 * The resource bundle property value in File.separator format. In order to get
			 * the localized Message, the path needs to be relative to the perspective files
			 * location. Relative path/bundle path is in the format
			 * PerspectiveID//Locales/*.properties
			 */
			String parentPath = file.getParent();
			String rootPath = new File(configRoot).getPath();
			// Removes the root prefix and one separator. For example, root /r/p with parent
			// /r/p/home/contrib gives home/contrib and the bundle home/contrib/locales/nav. The
			// file must therefore lie in a subfolder of configRoot.
			String relativePath = parentPath.substring(parentPath.indexOf(rootPath) + rootPath.length() + 1);
			String bundlePath = relativePath + File.separator + RESOURCE_DIR + File.separator + simpleFileName;

			ResourceBundle resourceBundle = loadResourceBundle(bundlePath, isDefaultMessageFile);

			return (new ContributionObject(json, isApplication, resourceBundle, false));
		}
	}

	/**
	 * A missing folder gives an empty list. A file that fails to parse is logged and skipped, and
	 * the order follows listFiles, which is not guaranteed.
	 */
	private List<ContributionObject> getContributions(File pluginDir, boolean isApplication) {
		List<ContributionObject> contribs;

		contribs = new ArrayList<ContributionObject>();
		if (pluginDir.exists()) {
			File[] filesList = pluginDir.listFiles();
			if (filesList != null) {
				for (File file : filesList) {
					if (isJsonFile(file)) {
						try {
							ContributionObject contrib = getContribution(file, isApplication);
							contribs.add(contrib);
						} catch (IOException | JSONException e) {
							logger.logException(e);
						}
					}
				}
			}
		}

		return contribs;
	}

	/**
	 * The extension check is case-sensitive, so a file named x.JSON is not counted.
	 */
	private boolean isJsonFile(File file) {
		if (file.isFile()) {
			// check for file extension
			String fileName = file.getName();
			String fileExtension = FilenameUtils.getExtension(fileName);
			if (JSON_FILE_EXT.equals(fileExtension)) {
				return true;
			}
		}
		return false;
	}

	private ResourceBundle loadResourceBundle(final String bundlePath, final boolean isDefaultMessageFile) {

		ResourceBundle resourceBundle = null;

		// try loading as resource bundle
		try {
			// Uses the request locale of the config set by load, so this runs only during or after
			// a load.
			resourceBundle = resourceBundleLoader.load(getPerspectiveFilesLocation(), bundlePath,
					this.config.getRequestLocale());
		} catch (MissingResourceException mre) {
			// Only log as an error if loading a localizationFileName file that doesn't exist
			String message = "parseFileContribution: Did not find message file: "; //$NON-NLS-1$
			// A missing default-named bundle is expected and logged at debug level; a missing
			// explicitly named one is logged as an exception.
			if (isDefaultMessageFile) {
				logger.logDebug(message + bundlePath, mre.getMessage());
			} else {
				Exception ex = new Exception(message + bundlePath, mre);
				logger.logException(ex);
			}
		}

		return resourceBundle;
	}

	// Loads the resource bundle from the locales folder of an extension
	// stored in the extensions folder.
	private ResourceBundle loadExtensionResourceBundle(final String name) {

		// Looks for the bundle at <extensions folder>/<name>/locales/<name>. The result is null
		// when the extensions folder cannot be read, has no locales folder, or the load fails.
		ResourceBundle resourceBundle = null;
		String rootFolderPath = "";
		String resourceFolderPath = name + File.separator + RESOURCE_DIR;

		try {
			rootFolderPath = rootFolder.getExtensionsFolderPath();
		} catch (ESException e) {
			logger.logException(e);
			return resourceBundle;
		}

		File resourceDir = new File(rootFolderPath + File.separator + resourceFolderPath);
		if (!resourceDir.isDirectory()) {
			// extension does not have a resource folder
		} else {
			try {
				resourceBundle = resourceBundleLoader.load(rootFolderPath, resourceFolderPath + File.separator + name,
						this.config.getRequestLocale());
			} catch (Exception e) {
				Exception ex = new Exception("Unable to load resourceBundle for extension " + name, e);
				logger.logException(ex);
			}
		}

		return resourceBundle;
	}

	/**
	 * Returns the first entry in the config's extensions array whose "perspective" equals the
	 * given id, flagged as an extension, or null when none matches.
	 */
	private ContributionObject getExtensionContribution(String perspective, boolean isApplication) {
		ContributionObject contrib = null;

		JSONArray extensions = getJsonProperty(this.config.getExtensions(), KEY_EXTENSIONS, JSONArray.class,
				perspective);

		if (extensions != null) {
			for (int i = 0; i < extensions.length(); i++) {
				try {
					JSONObject contribJson = extensions.getJSONObject(i);

					String contribPerspective = getJsonProperty(contribJson, KEY_PERSPECTIVE, String.class, null);

					if (perspective.equals(contribPerspective)) {

						// Found a valid contribution
						contrib = new ContributionObject(contribJson, isApplication,
								loadExtensionResourceBundle(contribJson.getString(KEY_NAME)), true);
						return contrib;
					}
				} catch (JSONException e) {
					// A bad entry is logged with its index and the search moves on to the next
					// one.
					Exception ex = new Exception("Error processing extension plugin " + i + ". Skipping...", e);
					logger.logException(ex);
				}
			}
		}

		return contrib;
	}

}
