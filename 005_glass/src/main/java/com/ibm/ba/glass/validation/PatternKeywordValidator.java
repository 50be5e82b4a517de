/*
 * Checks JSON string instances against a schema's "pattern" keyword. The regex is compiled once
 * from the schema digest, and each value is searched with it. When nothing matches, a noMatch
 * error naming the regex and the string is added to the report.
 */
package com.ibm.ba.glass.validation;

import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.processing.Processor;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.keyword.validator.AbstractKeywordValidator;
import com.github.fge.jsonschema.processors.data.FullData;
import com.github.fge.msgsimple.bundle.MessageBundle;

/**
 * Validates strings against the schema's "pattern" with java.util.regex, the syntax that
 * PatternSyntaxChecker accepts; as in JSON Schema, the pattern may match anywhere in the string.
 */
public class PatternKeywordValidator extends AbstractKeywordValidator {

    private final Pattern pattern;

    public PatternKeywordValidator(final JsonNode digest) {
        super("pattern");
        // An invalid expression throws PatternSyntaxException here, when the validator is built,
        // not during validation.
        pattern = Pattern.compile(digest.get(keyword).textValue());
    }

    @Override
    public void validate(final Processor<FullData, FullData> processor, final ProcessingReport report,
            final MessageBundle bundle, final FullData data) throws ProcessingException {
        final String value = data.getInstance().getNode().textValue();
        // find() searches rather than matching the whole string: pattern "b" accepts "abc", but
        // "^b$" rejects it.
        if (!pattern.matcher(value).find()) {
            report.error(newMsg(data, bundle, "err.common.pattern.noMatch")
                .putArgument("regex", pattern.pattern()).putArgument("string", value));
        }
    }

    @Override
    public String toString() {
        return keyword + ": " + pattern.pattern();
    }
}
