/*
 * Renders palette CSS by running a Mustache template, loaded from the classpath, against a theme
 * spec whose "colors" object must be non-empty. initialize validates and stores the spec, then
 * generateCSS reads the template and renders it. Calling generateCSS without a stored spec logs at
 * debug level and returns null instead of throwing.
 */
package com.ibm.ba.glass.resource;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.json.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Palette {

    private static final String PALETTE_TEMPLATE = "palette.template.css";

    private static final Logger logger = LoggerFactory.getLogger(Theme.class);

    private JsonObject themeJsonSpec;
    private static MustacheFactory mf = null;
    private String paletteTemplatePath = PALETTE_TEMPLATE;

    public Palette() {
    }

    /**
     * The template path is set only after validation passes, so a rejected spec leaves the earlier
     * path in place.
     */
    public void initialize(JsonObject spec, String templatePath) throws ESException {
        initialize(spec);
        paletteTemplatePath = templatePath;
    }

    /**
     * A null spec is stored without checks; it later makes generateCSS return null.
     */
    public void initialize(JsonObject spec) throws ESException {
        themeJsonSpec = spec;

        if (spec != null) {
            JsonObject colors = spec.getObject("colors");
            if (colors == null) {
                throw new ESException("Specification is missing color information.");
            }

            Set<String> keys = colors.keySet();
            if (keys.isEmpty()) {
                throw new ESException("Specification is missing color information.");
            }
        }
    }

    /**
     * Loads the whole template through the class loader. A missing resource raises ESException,
     * and the finally block closes the stream even when reading fails.
     */
    private synchronized String getTemplateFile() throws ESException {
        InputStream stream = null;
        String template = null;
        try {
            stream = this.getClass().getClassLoader().getResourceAsStream(paletteTemplatePath);
            if (stream == null) {
                throw new ESException("Failed to read css template file: " + paletteTemplatePath);
            }
            template = IOUtils.toString(stream);
            stream.close();
        } catch (IOException e) {
            throw new ESException("Failed to read css template file: ", e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
        return template;
    }

    /**
     * One factory is created lazily and then shared by every instance through the static field.
     */
    private static MustacheFactory getMustacheFactory() {
        if (mf == null) {
            mf = new DefaultMustacheFactory();
        }
        return mf;
    }

    public String generateCSS() throws ESException {
        String template = getTemplateFile();
        return generateCSS(template, themeJsonSpec);
    }

    /**
     * The template is compiled on every call under the name "palette". Returns null when either
     * argument is null or when writing fails with IOException, which is logged.
     */
    public static String generateCSS(String template, JsonObject spec) {
        String css = null;
        if (template != null && spec != null) {
            try {
                MustacheFactory mf = getMustacheFactory();
                Mustache mustache = mf.compile(new StringReader(template), "palette");
                StringWriter sw = new StringWriter();
                mustache.execute(sw, spec).close();
                css = sw.toString();
                sw.close();
            } catch (IOException e) {
                logger.error("Error generating CSS.", e);
            }
        } else {
            logger.debug("Empty template or json spec.");
        }
        return css;
    }

}
