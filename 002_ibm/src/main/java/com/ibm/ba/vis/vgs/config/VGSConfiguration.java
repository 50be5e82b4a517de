/*
 * Supplies one process-wide configuration object whose concrete class is chosen when this class is
 * first initialized. The system property com.ibm.ba.vis.vgs.config names that class and defaults
 * to PogoConfiguration. The class is loaded with this class's loader and created through its
 * no-argument constructor.
 */
package com.ibm.ba.vis.vgs.config;

import java.io.File;

/**
 * VGS configuration interface
 * 
 * Facade class for reading configuration and settings. Abstracts the configuration framework.
 */
public abstract class VGSConfiguration {

    private static final String VGS_CONFIG_SYSPROP = "com.ibm.ba.vis.vgs.config"; //$NON-NLS-1$
    /**
     * Read once, during class initialization; changing the property later has no effect.
     */
    private static final String VGS_CONFIG_CLASSNAME = System.getProperty(VGS_CONFIG_SYSPROP, PogoConfiguration.class.getName());
    private static final VGSConfiguration INSTANCE;

    static {
        ClassLoader classLoader = VGSConfiguration.class.getClassLoader();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends VGSConfiguration> clazz = (Class<? extends VGSConfiguration>) classLoader.loadClass(VGS_CONFIG_CLASSNAME);
            INSTANCE = clazz.newInstance();
        } catch (Exception e) {
            // A failure here aborts class initialization, so getInstance and every later use of
            // this class fail as well.
            throw new RuntimeException("Unable to load VGS configuration.", e); //$NON-NLS-1$
        }
    }

    protected VGSConfiguration() {
    }

    public static final VGSConfiguration getInstance() {
        return INSTANCE;
    }

    public abstract void reconfigure(Object config);

    public abstract String getValue(String param);

    public abstract File getTempFolder();

    public abstract File getChartTypeDefinitionSchema();

    public abstract File getVisualizationDefinitionSchema();

    public abstract File getVisualizationDefinitionSchema3();

    public abstract File getVisualizationDefinitionSchema3_1();
}
