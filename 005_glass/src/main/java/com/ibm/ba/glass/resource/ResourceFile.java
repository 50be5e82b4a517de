/*
 * Wraps one file as a Resource. It reads the file as text or JSON, streams it unchanged as a
 * JAX-RS body, overwrites it on update and deletes it on request.
 */
package com.ibm.ba.glass.resource;

import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.json.JsonParser;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple java implementation for the Resource interface..
 *
 */
public class ResourceFile extends BaseCustomizationResource implements StreamingOutput, Resource {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceFile.class);

    protected File file;

    public ResourceFile(File file) {
        this.file = file;
    }

    public ResourceFile(String path) {
        setFileByPath(path);
    }

    protected void setFileByPath(String path) {
        this.file = new File(path);
    }

    public File getFile() {
        return this.file;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ba.glass.resource.Resource#exists()
     */
    @Override
    public boolean exists() {
        return file.exists();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ba.glass.resource.Resource#getLastModified()
     */
    @Override
    public Date getLastModified() {
        // A missing file reports the current time, so it looks freshly modified.
        return file.exists() ? (new Date(file.lastModified())) : new Date();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ba.glass.resource.Resource#getResourceAsString()
     */
    @Override
    public String getResourceAsString() throws IOException {
        // Copies the file in 2048-byte chunks and decodes the bytes with the platform default
        // charset.
        byte[] buffer = new byte[2048];
        InputStream is = new FileInputStream(file);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int len;
        while ((len = is.read(buffer)) > 0) {
            os.write(buffer, 0, len);
        }
        is.close();
        return os.toString();
    }

    /**
     * Any IOException is wrapped in ESException; a failure while closing is only logged.
     */
    protected void writeStringToFile(String string) throws ESException {
        BufferedWriter writer = null;
        try {
            writer = createWriter(file);
            writer.write(string);
        } catch (IOException e) {
            throw new ESException("Failed to create: " + file.getName(), e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                	LOGGER.warn("Exception:", e);
                }
            }
        }
    }

    /**
     * FileWriter replaces any existing content and writes with the platform default charset; it is
     * protected so subclasses can supply their own writer.
     */
    protected BufferedWriter createWriter(File file) throws IOException {
        FileWriter fw = new FileWriter(file.getAbsoluteFile());
        return new BufferedWriter(fw);
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.ws.rs.core.StreamingOutput#write(java.io.OutputStream)
     */
    @Override
    public void write(OutputStream out) throws IOException {
        // Only the input file is closed here; out stays open for the caller.
        try (FileInputStream is = new FileInputStream(file)) {
            IOUtils.copy(is, out);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ba.glass.resource.Resource#delete()
     */
    @Override
    public boolean delete() {
        // Returns false both when there is no file and when File.delete fails.
        if (file != null && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ba.glass.resource.Resource#update(java.lang.String)
     */
    @Override
    public void update(String string) throws ESException {
        writeStringToFile(string);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ba.glass.resource.Resource#getName()
     */
    @Override
    public String getName() {
        // Returns only the last path segment, for example "theme.json".
        if (this.file == null) {
            return null;
        }
        return this.file.getName();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ba.glass.resource.Resource#getResourceAsJson()
     */
    @Override
    public JsonObject getResourceAsJson() {
        // Any failure, such as a missing file, bad JSON or a top-level value that is not an
        // object, is logged and gives null instead of an exception.
        try {
            JsonParser parser = new JsonParser();
            try (FileReader reader = new FileReader(file)) {
                return (JsonObject) parser.parse(reader);
            }
        } catch (Exception e) {
            String msg = "Error gettting resource as json.";
            if (file != null) {
                msg = "Error gettting resource " + file.getPath() + " as json.";
            }
            LOGGER.error(msg, e);
            return null;
        }
    }

}
