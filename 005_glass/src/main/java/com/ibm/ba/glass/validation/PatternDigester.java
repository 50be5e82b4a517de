/*
 * Reduces a schema holding a string pattern keyword to a minimal object with only that keyword,
 * which is the input the pattern validator is built from.
 */
package com.ibm.ba.glass.validation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.fge.jackson.NodeType;
import com.github.fge.jsonschema.keyword.digest.AbstractDigester;

public class PatternDigester extends AbstractDigester {

    public PatternDigester() {
        super("pattern", NodeType.STRING);
    }

    @Override
    public JsonNode digest(final JsonNode schema) {
        final ObjectNode ret = FACTORY.objectNode();

        // Copies the pattern node unchanged, so the validator gets the raw regex text.
        ret.set(keyword, schema.get(keyword));
        return ret;
    }
}
