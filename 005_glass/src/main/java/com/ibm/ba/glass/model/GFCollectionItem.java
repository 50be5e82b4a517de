package com.ibm.ba.glass.model;

/**
 * Represents a collection item in the context of the Glass Framework
 */
public class GFCollectionItem extends GFUIElement {

    /**
     * @see GFUIElement#getSectionKey()
     */
    @Override
    protected String getSectionKey() {
        // Matches the "items" key that GFCollectionContainer reads its items from.
        return "items";
    }
}
