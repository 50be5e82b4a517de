/*
 * Adapts a framework Configuration object to the VGSConfiguration facade. Until reconfigure
 * receives a Configuration, pogoConfig is null, so getValue answers "" and the file getters answer
 * null. reconfigure stores the object, then derives the temp folder from it and caches it. Schema
 * files are resolved through the same object on every call. The Content Manager REST URLs and the
 * locale list are derived values, not direct lookups.
 */
package com.ibm.ba.vis.vgs.config;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.pogo.pdk.Configuration;
import com.ibm.ba.vis.schema.definition.Rave2BundleDefinitionManager;

import java.io.File;
import java.util.Map;

/**
 * VGS configuration based on POGO Framework
 */
public class PogoConfiguration extends VGSConfiguration {

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    static final String VGS_TEMPFOLDER_NAME = "vgs"; //$NON-NLS-1$

    /**
     * Relative path handed to resolveEffectivePath; the folder named by VGS_TEMPFOLDER_NAME is
     * appended beneath whatever it resolves to.
     */
    static final String DEFAULT_TEMP_PATH = "../temp"; //$NON-NLS-1$

    /**
     * Each schema path is resolved through the configuration when it is requested, not at
     * reconfigure time.
     */
    static final String CHARTDEF_SCHEMA_PATH = "../schemas/visualization/ChartTypeDefinition_1.xsd";//$NON-NLS-1$
    static final String VISUALIZATION_SCHEMA_PATH = "../schemas/visualization/ChartTypeDefinition_2.xsd";//$NON-NLS-1$
    static final String VISUALIZATION_SCHEMA_3_PATH = "../schemas/visualization/ChartTypeDefinition_3.xsd";//$NON-NLS-1$   
    static final String VISUALIZATION_SCHEMA_3_1_PATH = "../schemas/visualization/ChartTypeDefinition_3_1.xsd"; //$NON-NLS-1$

    public static final String CONFIG_PARAM_CM_URL = "contentManager"; //$NON-NLS-1$
    public static final String CONFIG_PARAM_CMREST_URL = "contentManagerRest"; //$NON-NLS-1$
    public static final String CONFIG_PARAM_CMREST_USER_URL = "contentManagerUserRest"; //$NON-NLS-1$
    public static final String CONFIG_PARAM_GATEWAY = "gateway"; //$NON-NLS-1$
    public static final String CONFIG_PARAM_LOCALES = "locales"; //$NON-NLS-1$

    /**
     * Both fields are volatile so that threads calling the getters see the values written by
     * reconfigure. tempFolder is derived from pogoConfig and must be recomputed whenever
     * pogoConfig changes.
     */
    private volatile Configuration pogoConfig;
    private volatile File tempFolder;

    PogoConfiguration() {
    }

    @Override
    public void reconfigure(Object config) {
        // Any other object type, including null, is ignored and leaves the previous configuration
        // in place.
        if (config instanceof Configuration) {
            Configuration newPogoConfig = (Configuration) config;
            synchronized (newPogoConfig) {
                this.pogoConfig = newPogoConfig;
            }
            // Must run after pogoConfig is assigned, because getConfiguredTempFolder reads that
            // field.
            this.tempFolder = getConfiguredTempFolder();
            // Preload a bundle definition so its static initialization runs now
            Rave2BundleDefinitionManager.getOneLangRave2OneBundleDefinition("rave-library-column,clusteredcolumn", "en");
        }
    }

    @Override
    public String getValue(String param) {
        if (pogoConfig != null) {
            // Derived from the contentManager value: a URL ending in "/p2pd/servlet" becomes one
            // ending in "/bi/v1". Only the first match is replaced.
            if (CONFIG_PARAM_CMREST_USER_URL.equals(param)) {
                return getValue(CONFIG_PARAM_CM_URL).replaceFirst("/p2pd/servlet", "/bi/v1"); //$NON-NLS-1$ //$NON-NLS-2$
            } else if (CONFIG_PARAM_CMREST_URL.equals(param)) {
                // Same source with "/servlet" replaced, so ".../p2pd/servlet" becomes
                // ".../p2pd/cm/1.0/objects".
                return getValue(CONFIG_PARAM_CM_URL).replaceFirst("/servlet", "/cm/1.0/objects"); //$NON-NLS-1$ //$NON-NLS-2$
            } else if (CONFIG_PARAM_LOCALES.equals(param)) {
                return getLocaleList();
            } else {
                // All other names are passed straight to the framework.
                return pogoConfig.getValue(param);
            }
        } else {
            return EMPTY_STRING;
        }
    }

    /**
     * Joins the keys of the content locale map with commas in the map's iteration order, so keys
     * "en" and "fr" give "en,fr". An empty map or a CCLConfigurationException keeps the default
     * "en".
     */
    private String getLocaleList() {
        String locales = "en"; //$NON-NLS-1$
        if (pogoConfig != null) {
            ICCLConfiguration cclConfig = pogoConfig.getICCLConfiguration();
            try {
                Map<String, String> localeMap = cclConfig.getContentLocaleList(EMPTY_STRING);
                if (localeMap.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String locale : localeMap.keySet()) {
                        sb.append(locale);
                        sb.append(","); //$NON-NLS-1$
                    }
                    // Drops the trailing comma left by the loop; the size check above guarantees
                    // there is one.
                    sb.deleteCharAt(sb.length() - 1);
                    locales = sb.toString();
                }
            } catch (CCLConfigurationException e) {
            }
        }
        return locales;
    }

    /**
     * Returns the folder cached by the last reconfigure, or null if no Configuration has been
     * applied yet.
     */
    @Override
    public File getTempFolder() {
        return this.tempFolder;
    }

    private File getConfiguredTempFolder() {
        File tmpFolder = null;
        if (pogoConfig != null) {
            ICCLConfiguration cclConfig = pogoConfig.getICCLConfiguration();

            // If "../temp" resolves to a directory D, the result is D/vgs.
            String tempPath = cclConfig.resolveEffectivePath(DEFAULT_TEMP_PATH);
            tmpFolder = new File(tempPath + '/' + VGS_TEMPFOLDER_NAME);
        }
        return tmpFolder;
    }

    @Override
    public File getChartTypeDefinitionSchema() {
        return getSchemaFile(CHARTDEF_SCHEMA_PATH);
    }

    @Override
    public File getVisualizationDefinitionSchema() {
        return getSchemaFile(VISUALIZATION_SCHEMA_PATH);
    }

    @Override
    public File getVisualizationDefinitionSchema3() {
        return getSchemaFile(VISUALIZATION_SCHEMA_3_PATH);
    }

    @Override
    public File getVisualizationDefinitionSchema3_1() {
        return getSchemaFile(VISUALIZATION_SCHEMA_3_1_PATH);
    }

    /**
     * Returns null when no configuration is set; otherwise returns the resolved path without
     * checking that the file exists.
     */
    private File getSchemaFile(String path) {
        File schemaFile = null;
        if (pogoConfig != null) {
            ICCLConfiguration cclConfig = pogoConfig.getICCLConfiguration();

            String schemaPath = cclConfig.resolveEffectivePath(path);
            schemaFile = new File(schemaPath);
        }
        return schemaFile;
    }

}
