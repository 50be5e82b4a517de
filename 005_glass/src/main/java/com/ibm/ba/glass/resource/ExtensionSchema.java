/*
 * Reads the bundled extension schema from the class path and returns it as a string, or null when
 * the read fails with an IOException.
 */
package com.ibm.ba.glass.resource;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtensionSchema {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionSchema.class);  
	
	public static String load() {
		
		String schemaStr = null;
		
		InputStream is = null;		
		
		try {
			is = ExtensionSchema.class.getClassLoader().getResourceAsStream(Constants.EXTENSION_SCHEMA);
			
			// This IOUtils.toString overload decodes with the platform default charset.
			schemaStr = IOUtils.toString(is);
		} catch (IOException e) {
			LOGGER.error("Exception:",e);
		}finally{
			// The stream is closed in finally whether or not reading succeeded, and
			// closeInputStream skips a null stream.
			closeInputStream(is);
		}
		return schemaStr;		
	}
	
	
    private static void closeInputStream(InputStream is) {
    	if (is != null)
			try {
				is.close();
			} catch (IOException e) {
				LOGGER.error("Error closing streams.", e);
			}
    }
}
