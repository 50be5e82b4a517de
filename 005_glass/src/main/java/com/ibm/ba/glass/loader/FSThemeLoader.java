/*
 * Installs uploaded UI themes on the file system and keeps a theme cache up to date. extract
 * builds the theme specification from the zip and stores it in the spec field. That spec is the
 * uploaded spec merged over the injected default theme spec, with image paths rewritten. extract
 * then unpacks the content into a folder named by the spec, stores that folder in extractedFile,
 * and writes a generated css/palette.css and a spec.json into it. Listing, download, upload and
 * delete pass through to inherited loader methods; delete also evicts the cache entry.
 */
package com.ibm.ba.glass.loader;

import com.ibm.ba.glass.annotations.Loader;
import com.ibm.ba.glass.defaults.DefaultTheme;
import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.resource.Palette;
import com.ibm.ba.glass.resource.Resource;
import com.ibm.ba.glass.resource.ResourceFile;
import com.ibm.ba.glass.resource.Specification;
import com.ibm.ba.glass.resource.ThemeSchema;
import com.ibm.ba.glass.resource.ThemeSpecification;
import com.ibm.ba.glass.utils.CacheArtifact;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.ExtensionArtifactCache;
import com.ibm.ba.glass.utils.ExtensionUtils;
import com.ibm.bi.json.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Loader("FileSystem")
public class FSThemeLoader extends FSBaseLoader implements ThemeLoader {


    private static final String RESOURCE_TYPE = "theme";
    private static final String CSS = "css";
    private static final String PALETTE_CSS = "palette.css";

    public static final String THEMES = "themes";

    public static final String PROPERTY_BRAND_TEXT = "brandText";
    public static final String PROPERTY_BRAND_TEXT_SMALL = "brandTextSmall";

    private static final Logger LOGGER = LoggerFactory.getLogger(FSThemeLoader.class);


    /**
     * Merged spec for the theme being extracted; null until initializeSpec runs, which is why
     * updateCache and updateSpecFile check for null.
     */
    private ThemeSpecification spec;         // spec.json object
    /**
     * Set by extract and returned by getExtractedFile; until extract runs it stays null.
     */
    private File extractedFile;             // Root folder of the extracted theme content

    @Inject
    private DefaultTheme defaultTheme;

    @Inject
    private ThemeSchema themeSchema;

    /**
     * Initializes the spec.
     * @param zipStream
     * @param name
     * @throws ESException
     * @throws InvalidInputException
     */
    private void initializeSpec(InputStream zipStream, String name) throws ESException, InvalidInputException {
        try {
            // getSpecFromZip is overridden below, so the spec built here is already merged with
            // the default theme and has its image paths prefixed.
            this.spec = new ThemeSpecification(getSpecFromZip(), name);
        } catch (ESException e) {
            throw new ESException("Error parsing specification." , e);
        }
    }

    @Override
    public boolean extract(String name, InputStream zipStream, String targetFolder) throws InvalidInputException{
        // Order matters: the spec must exist first because the target folder name comes from
        // spec.getName(), and the palette and spec.json are written into that extracted folder. An
        // ESException from any step is logged and reported as false; an InvalidInputException
        // propagates to the caller.
        try {
            this.initializeSpec(zipStream, name);
            this.extractedFile = extractToFileSystem(targetFolder, spec.getName());
            this.generatePaletteFile(this.extractedFile.getAbsolutePath());
            updateSpecFile(this.extractedFile.getAbsolutePath());
        } catch (ESException e) {
            LOGGER.error("Failed to extract to file system." , e);
            return false;
        }
        return true;
    }

    /**
     * @see com.ibm.ba.glass.loader.ThemeLoader#getThemes()
     */
    @Override
    public JSONObject getThemes() throws ESException {
        return buildCustomizationContent();
    }

    /**
     * @see com.ibm.ba.glass.loader.ThemeLoader#getThemeZip(java.lang.String)
     */
    @Override
    public byte[] getThemeZip(String themeName) throws ESException{
        return getZip(themeName);
    }

    /**
     * @see com.ibm.ba.glass.loader.ThemeLoader#uploadTheme(java.lang.String, java.io.InputStream)
     */
    @Override
    public JSONObject uploadTheme(String themeName, InputStream zipStream) throws ESException, InvalidInputException {
        return upload(themeName, zipStream);
    }

    /**
     * @see com.ibm.ba.glass.loader.ThemeLoader#deleteTheme(java.lang.String)
     */
    @Override
    public void deleteTheme(String themeName) throws ESException {
        // Stored content is removed first, then the cached entry, so the cache is not cleared if
        // the deletion throws.
        deleteCustomization(themeName);
        deleteFromCache(themeName);
    }


    /**
     * Generates the theme content(palette.css) based the (theme) specification and theme base
     * @param dirPath - Folder Path
     * @throws ESException - If generation fails
     */
    private void generatePaletteFile(String dirPath) throws ESException{
        Resource res;

        try {
            Palette palette = createPalette();
            // The palette is built from the merged spec JSON, or from null when no spec has been
            // set yet.
            palette.initialize(this.getThemeSpec()!=null? this.getThemeSpec().getJsonSpec() : null);

            String css = palette.generateCSS();

            // The CSS is written to the css subfolder, for example dirPath/css/palette.css; any
            // ESException is rethrown with a palette-specific message.
            File dir = createDirectory(true, dirPath, CSS);

            StringBuilder filePath = new StringBuilder(dir.getAbsolutePath()).append(File.separator).append(PALETTE_CSS);
            res = getResource(filePath.toString());
            res.update(css);
        } catch (ESException e) {
            throw new ESException("Failed to generate theme palette." , e);
        }
    }


    @Override
    public Specification getSpec() {
        return this.spec;
    }

    @Override
    public String getContainerName() {
        return THEMES;
    }

    @Override
    protected File getExtractedFile() {
        return this.extractedFile;
    }

    @Override
    public ExtensionArtifactCache<String, CacheArtifact> getCache() {
        // The cache comes from the ExtensionUtils singleton, so every instance of this loader
        // reads and writes the same theme cache.
        return ExtensionUtils.getInstance().getThemeCache();
    }


    @Override
    protected Resource getResource(String path) {
        return new ResourceFile(path);
    }

    @Override
    public String getResourceType() {
        return RESOURCE_TYPE;
    }

    /**
     * Factory hook so a subclass can supply a different Palette implementation.
     */
    protected Palette createPalette(){
        return new Palette();
    }

    protected ThemeSpecification getThemeSpec(){
        return spec;
    }

    /**
     * Updates (or creates) the cache entry.
     * Note: Overriding this method for themes to inject theme specific cache artifact.
     *
     * @param objectInfo - the (file) object information
     * @param cacheKey - the cache key format (byId, byFullPath, etc.)
     */
    @Override
    public void updateCache(JsonObject objectInfo, String cacheKey){
        CacheArtifact artifact;
        // Without a spec the cached artifact carries only the file object info.
        if (this.getThemeSpec() == null){
            artifact = new CacheArtifact(objectInfo);
        }
        else {
            artifact = new CacheArtifact(objectInfo, this.getThemeSpec().getJsonSpec());
        }
        this.getCache().put(cacheKey, artifact);
    }

    @Override
    protected CacheArtifact createCacheArtifact(JsonObject objectInfo){
        try {
            // Merges the raw spec over the default theme spec like getSpecFromZip, but without
            // rewriting image paths. If reading or merging fails, the error is logged and an
            // artifact without a spec is returned instead.
            JsonObject uploadedThemeSpec = getRawSpec();

            JsonObject defaultThemeSpec = this.defaultTheme.getSpec();
            JsonObject spec = mergeSpecs(defaultThemeSpec, uploadedThemeSpec);

            return new CacheArtifact(objectInfo, spec);
        } catch (ESException | InvalidInputException e) {
            LOGGER.error("Error creating Theme Cache Artifact", e);
        }

        return new CacheArtifact(objectInfo);
    }

    /**
     * Returns the extracted (and parsed) raw theme specs.
     */
    protected JsonObject getRawSpec() throws ESException, InvalidInputException{
        return super.getSpecFromZip();
    }

    /**
     * Returns the extracted (and parsed) merged theme specs in the context of the default theme.
     */
    @Override
    protected JsonObject getSpecFromZip() throws ESException, InvalidInputException {
        JsonObject theme = getRawSpec();
        JsonObject defaultThemeSpec = this.defaultTheme.getSpec();
        // Paths are prefixed on the raw theme before merging, so only image values supplied by the
        // upload are rewritten; default theme values pass through unchanged.
        setIconPath(theme);
        return mergeSpecs(defaultThemeSpec, theme);
    }

    /**
     * Merges specs.
     */
    private static JsonObject mergeSpecs(JsonObject base, JsonObject top) throws ESException{
        JsonObject result = mergeSpecsRecursively(base,top);
        // Fallback for the small brand text: top {brandText:"Sales"} without brandTextSmall gives
        // brandTextSmall "Sales", replacing any brandTextSmall that came from the base.
        if (top.containsKey(PROPERTY_BRAND_TEXT) && !top.containsKey(PROPERTY_BRAND_TEXT_SMALL) )
            result.put(PROPERTY_BRAND_TEXT_SMALL, top.getString(PROPERTY_BRAND_TEXT));

        return result;
    }

    private static JsonObject mergeSpecsRecursively(JsonObject base, JsonObject top) throws ESException{
        // Working on a deep copy keeps the default theme spec object from being changed by the
        // puts below.
        JsonObject result = duplicate(base);
        for (Map.Entry<String,Object> e :top.entrySet()){
            // Recursion happens only when both sides hold a JsonObject under the key; otherwise
            // the top value replaces the base value outright. Example: base {colors:{a:1,b:2}},
            // top {colors:{b:3}} gives {colors:{a:1,b:3}}.
            if (e.getValue() instanceof JsonObject &&
                    result.get(e.getKey()) instanceof JsonObject){
                JsonObject baseChild = result.getObject(e.getKey());
                JsonObject topChild = top.getObject(e.getKey());
                result.put(e.getKey(), mergeSpecsRecursively(baseChild,topChild));
            } else {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    /**
     * Nested JsonObjects are copied recursively; all other values, including arrays, are put into
     * the copy as the same objects.
     */
    private static JsonObject duplicate(JsonObject source)throws ESException{
        JsonObject result = new JsonObject();
        for (Map.Entry<String,Object> e : source.entrySet()){
            if (e.getValue() instanceof JsonObject) {
                JsonObject child = source.getObject(e.getKey());
                result.put(e.getKey(), duplicate(child));
            } else {
                result.put(e.getKey(),e.getValue());
            }
        }

        return result;
    }

    /**
     * Writes the theme specification to spec.json in the theme contents folder
     *
     * @param dirPath - theme contents folder path
     * @throws ESException
     */
    private void updateSpecFile(String dirPath) throws ESException{


        StringBuilder filePath;
        Resource res;
        try {
            ThemeSpecification thmSpec = this.getThemeSpec();
            // When no spec has been set, no spec.json is written.
            if (thmSpec != null){
                JsonObject themeSpec = thmSpec.getJsonSpec();
                String specTxt = themeSpec.toString();
                filePath = new StringBuilder(dirPath).append(File.separator).append("spec.json");
                res = getResource(filePath.toString());
                res.update(specTxt);
            }
        } catch (ESException e1) {
            throw new ESException("Failed to update theme spec.json." , e1);
        }

    }

    @Override
    public boolean parseSpecs() {
        // Always reports success without validating, because missing values are filled from the
        // default spec during merging.
        return true; // No need to validate specifications as we merge the everything in default spec later
    }

    private static void setIconPath(JsonObject themeJson){
        if (themeJson == null){
            LOGGER.error("Theme JsonObject is null when setting icon paths.");
            return;
        }
        // Each value under "images" is cast to String, so every entry there is expected to be a
        // string.
        JsonObject images = (JsonObject) themeJson.get("images");
        if (images != null){
            for (Map.Entry<String,Object> entry : images.entrySet()){
                String value = (String) entry.getValue();
                // Only values that pass isImage are rewritten: "logo.png" becomes
                // "v1/plugins/themes/current/logo.png". A value such as "none" is left as is. The
                // entry is updated in place, changing the spec object itself.
                if (isImage(value)){

                    // Update path to images
                    value = "v1/plugins/themes/current/" + value ;
                    entry.setValue(value);
                }
            }
        }
    }

    /**
     * Checks white listed images
     * @param fileName
     * @return
     *  -true if valid
     *  -false otherwise
     */
    private static boolean isImage(String fileName){
        // matches() requires the whole string to be non-whitespace characters ending in .jpg,
        // .jpeg, .png, .gif or .svg in any case. "img/Logo.SVG" passes, while "my logo.png" fails
        // because of the space. The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("([^\\s]+(\\.(jpg|jpeg|png|gif|svg))$)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(fileName);
        return matcher.matches();
    }

    @Override
    protected String getSchema() {
        // The schema text comes from the injected ThemeSchema.
        return this.themeSchema.getSchema();
    }

}
