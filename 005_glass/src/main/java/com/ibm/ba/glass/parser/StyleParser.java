/*
 * Weighted parser for the "styles" config array, which orders style paths by weight.
 */
package com.ibm.ba.glass.parser;

public class StyleParser extends GenericWeightedParser implements Parser {

    private static final String CONFIG_PROPERTY = "styles";

    public StyleParser() {
        super(CONFIG_PROPERTY);
    }
}
