/*
 * Gives each customization resource a spec-file check based on its name.
 */
package com.ibm.ba.glass.resource;

import java.util.regex.Pattern;

abstract public class BaseCustomizationResource implements CustomizationResource {

    @Override
    public boolean isSpecFile() {
        // Matches "spec.json" or a name ending in a slash or backslash followed by spec.json.
        return Pattern.matches(Constants.JSON_SPEC_REG_EX, getName());
    }

    @Override
    abstract public String getName();
}
