package com.ibm.ba.glass.loader;

import com.ibm.ba.glass.exception.JSONFormatException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.model.GFModelConfig;
import com.ibm.ba.glass.resource.Perspective;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads perspectives for a model configuration. getEmbeddedPerspectivesList returns a concrete
 * ArrayList and may fail with JSONFormatException while building it.
 */
public interface PerspectiveLoader {

    /**
     * This method accepts the the Glass Client Configuration and performs the loading of perspectives.
     *
     * @param config - the glass framework configuration
     * @throws ResourceNotFoundException - If a required resource is not found.
     */
    void load(GFModelConfig config) throws ResourceNotFoundException;

    /**
     * Returns the contribution objects after computation or contributions.
     *
     * @return contribution objects
     */
    List<List<ContributionObject>> getContributionObjects();

    /**
     * Returns the list of embedded perspectives
     */
    ArrayList<Perspective> getEmbeddedPerspectivesList() throws JSONFormatException;
}
