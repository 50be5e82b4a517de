package com.ibm.ba.vis.service.instance;

import com.ibm.ba.vis.adapter.DataSet;
import com.ibm.ba.vis.adapter.Formatter;

import java.util.Locale;
import java.util.Map;

/**
 * A parsed visualization instance: bundle id, data sets keyed by ID, free-form properties, a
 * formatter and the locale.
 */
public interface Instance {
    
    /**
     * @return The global bundle identifier 
     */
    String getBundleId();
    /**
     * @return the prepared data set with IDs to reference the context
     */
    Map<String, DataSet> getData();
    /**
     * @return open ended set of properties in the instance
     */
    Map<String, Object> getProperties();
    /**
     * @return the formatter for the instance data
     */
    Formatter getFormatter();
    /**
     * @return instance locale
     */
    Locale getInstanceLocale();
}
