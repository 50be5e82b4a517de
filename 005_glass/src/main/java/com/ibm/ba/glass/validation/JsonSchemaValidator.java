/*
 * Checks a JSON document string against a JSON Schema string and reports failure only by throwing.
 * Each call to validate builds a new schema factory. getKeywords supplies the custom keyword
 * definitions, and buildJsonSchemaFactory adds them to the draft v4 library and makes that library
 * the default. Both strings are then parsed and the data is checked. Parse or processing errors
 * are logged and wrapped, and a failed report is flattened into one exception message.
 */
package com.ibm.ba.glass.validation;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jackson.JsonLoader;
import com.github.fge.jsonschema.cfg.ValidationConfiguration;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.report.ListProcessingReport;
import com.github.fge.jsonschema.core.report.ProcessingMessage;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.library.DraftV4Library;
import com.github.fge.jsonschema.library.Keyword;
import com.github.fge.jsonschema.library.Library;
import com.github.fge.jsonschema.main.JsonSchema;
import com.github.fge.jsonschema.main.JsonSchemaFactory;
import com.github.fge.jsonschema.messages.JsonSchemaConfigurationBundle;
import com.github.fge.msgsimple.bundle.MessageBundle;
import com.github.fge.msgsimple.load.MessageBundles;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonSchemaValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonSchemaValidator.class);

    /**
     * Returns true when the data matches the schema; any other outcome throws, so callers never
     * receive false.
     */
    public boolean validate(String jsonSchemaStr, String jsonDataStr) throws JsonSchemaValidationException {
        ProcessingReport report = null;
        try {
            JsonSchemaFactory factory = getJsonSchemaFactory();
            JsonNode jsonSchema = JsonLoader.fromString(jsonSchemaStr);
            JsonNode data = JsonLoader.fromString(jsonDataStr);
            JsonSchema schema = factory.getJsonSchema(jsonSchema);
            report = schema.validate(data);
        } catch(IOException | ProcessingException | JsonSchemaValidationException e) {
            LOGGER.warn(e.getMessage());
            // A JsonSchemaValidationException from the factory setup is caught here too and
            // wrapped again, keeping its message but nesting the original one level deeper.
            throw new JsonSchemaValidationException(e.getMessage(), e);
        }
        // An unsuccessful report is turned into the exception text, so every violation found is
        // reported in one exception.
        if (report != null && !report.isSuccess()) {
            String message = convertProcessingReport(report);
            throw new JsonSchemaValidationException(message);
        }
        return true;
    }
    
    // Concatenates the messages of all report entries into one string.
    private String convertProcessingReport(ProcessingReport report) {
        // Messages are appended with no separator, so entries "a" and "b" give "ab"; a null or
        // empty report gives an empty string.
        String result = "";
        if (report != null) {
            ListProcessingReport listReport = new ListProcessingReport();
            Iterator<ProcessingMessage> i = report.iterator();
            while (i.hasNext()) {
                ProcessingMessage msg = i.next();
                listReport.log(report.getLogLevel(), msg);
                result += msg.asException().getMessage();
            }
        }
        return result;
    }
    
    /**
     * Catches Exception, so runtime failures while defining keywords or building the factory also
     * reach callers as the checked exception.
     */
    private JsonSchemaFactory getJsonSchemaFactory() throws JsonSchemaValidationException {
        try {
            Keyword[] keywords = getKeywords();
            return buildJsonSchemaFactory(keywords);
        } catch (Exception e) {
            throw new JsonSchemaValidationException(e);
        }
    }
    
    /**
     * Defines a pattern keyword whose syntax check, digest and validation come from this package's
     * classes; being protected, a subclass can return a different keyword set.
     */
    protected Keyword[] getKeywords() {
        ArrayList<Keyword> list = new ArrayList<Keyword>();
        Keyword pattern = Keyword.newBuilder("pattern")
              .withSyntaxChecker(new PatternSyntaxChecker()) 
              .withDigester(new PatternDigester())
              .withValidatorClass(PatternKeywordValidator.class)
              .freeze();
        list.add(pattern);
        
        Keyword[] keywords = new Keyword[list.size()];
        list.toArray(keywords);
        
        return keywords;
    }
    
    private JsonSchemaFactory buildJsonSchemaFactory(Keyword[] keywords) {
        Library library = DraftV4Library.get();
        for (Keyword k : keywords) {
            // A frozen Library cannot be changed, so each keyword needs a thaw to a builder, the
            // add, and a freeze again.
            library = library.thaw().addKeyword(k).freeze();
        }
        MessageBundle bundle = MessageBundles.getBundle(JsonSchemaConfigurationBundle.class);
        // The built library becomes the default for schemas that do not declare their own, and
        // validation messages come from the library's configuration bundle.
        final ValidationConfiguration cfg = ValidationConfiguration.newBuilder().setDefaultLibrary("http://www.ibm.com/norbevia#", library).setValidationMessages(bundle).freeze(); 
     
        return JsonSchemaFactory.newBuilder().setValidationConfiguration(cfg).freeze(); 
    }
}
