/*
 * Checks at schema syntax time that a string pattern keyword holds a regular expression that
 * java.util.regex can compile. When it does not, the checker adds an error to the report instead
 * of throwing.
 */
package com.ibm.ba.glass.validation;

import com.github.fge.jackson.NodeType;
import com.github.fge.jackson.jsonpointer.JsonPointer;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.keyword.syntax.checkers.AbstractSyntaxChecker;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.core.tree.SchemaTree;
import com.github.fge.msgsimple.bundle.MessageBundle;

import java.util.Collection;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatternSyntaxChecker extends AbstractSyntaxChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger(PatternSyntaxChecker.class);
    
    public PatternSyntaxChecker() {
        super("pattern", NodeType.STRING);
    }

    @Override
    protected void checkValue(
            final Collection<JsonPointer> pointers,
            final MessageBundle bundle,
            final ProcessingReport report, final SchemaTree tree)
            throws ProcessingException {
        // The constructor's NodeType.STRING limits this check to string values, so asText yields
        // the regex itself.
        String regex = getNode(tree).asText();
        if (!isValidRegex(regex)) {
            // The message key is resolved through the supplied bundle, and the offending regex is
            // attached as the value argument.
            report.error(newMsg(tree, bundle, "err.format.invalidRegex")
                .putArgument("value", regex));
        }
    }
    
    /**
     * Compiles and discards the pattern only to detect syntax errors, logging any failure at warn
     * level with its stack trace.
     */
    private boolean isValidRegex(final String regex) {
        boolean isValid = true;
        try {
            Pattern.compile(regex);
        } catch(PatternSyntaxException e) {
            LOGGER.warn(e.getMessage(), e);
            isValid =  false;
        }
        
        return isValid;
    }
}
