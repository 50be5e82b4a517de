/*
 * Finds the single spec file in an unzipped bundle, checks its text against an optional JSON
 * schema, parses it and checks that it has a name. Every entry is scanned, so a second spec file
 * fails even after the first was parsed, and a bundle with none fails after the loop.
 */
package com.ibm.ba.glass.utils;

import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.exception.JSONFormatException;
import com.ibm.ba.glass.resource.ZippedFile;
import com.ibm.ba.glass.validation.JsonSchemaValidationException;
import com.ibm.ba.glass.validation.JsonSchemaValidator;
import com.ibm.bi.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class ZippedSpecUtils {

    public static JsonObject getSpecFromZip(List<ZippedFile> zippedFiles, String validationSchema) throws ESException, InvalidInputException {
        JsonObject jsonSpec = null;
        for (ZippedFile file : zippedFiles) {
            if (file.isSpecFile()) {
                if (jsonSpec != null) {
                    throw new ESException("Duplicate specification file: " + file.getName());
                }
                
                ByteArrayOutputStream os = file.getData();
                
                try {
                    // UTF-8 is a charset every JVM must support, so this decode does not reach the
                    // catch in practice.
                    String specStr = os.toString("UTF-8");
                    
                    // Schema validation runs on the raw text before parsing. A false result
                    // becomes an ESException, while an error inside the validator becomes a
                    // JSONFormatException.
                    if (!validateSpec(specStr, validationSchema)) {
                        throw new ESException("Invalid JSON spec provided.");
                    }
                    
                    jsonSpec = SpecUtils.parseSpecString(specStr);
                } catch (UnsupportedEncodingException e) {
                    throw new InvalidInputException(e);
                }
            }
        }
        
        // Now let's do basic check on the spec...
        if (jsonSpec == null) {
            throw new ESException("Missing specification file 'spec.json'.");
        } else {
            // There's a spec file, let's check the name...
            if (jsonSpec.getString("name") == null) {
                throw new ESException("Missing specification name.");
            }
        }
        
        return jsonSpec;
    }
    
    private static boolean validateSpec(String specStr, String validationSchema) throws JSONFormatException {        
        // A null schema skips validation entirely, and the text goes straight to parsing.
        if (validationSchema != null) {
            try {
                JsonSchemaValidator validator = new JsonSchemaValidator();
                return validator.validate(validationSchema, specStr);
            } catch (JsonSchemaValidationException e) {
                throw new JSONFormatException(GlassCommonMessageKeys.ERROR_PARSING_JSON, "spec.json", e);
            }
        } else {
            return true;
        }
    }
}
