/*
 * Stand-in data of the product's server (the maker's, not served): the current user (account,
 * capabilities, permissions, profile settings, account parameters, entitlements) and the pages of
 * the documentation site. Read from the JSON file -Dstandin.data on every call, so editing the file
 * changes the user; without the setting, the bundled standin.json.
 */
package com.norbevia.standin.bi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import com.ibm.bi.json.JsonObject;
import com.ibm.bi.json.JsonParser;

public class StandInData
{
	public static JsonObject load() {
		String file = System.getProperty("standin.data");
		try (InputStream in = file != null ? new FileInputStream(file)
				: StandInData.class.getResourceAsStream("standin.json")) {
			return (JsonObject) new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static JsonObject user() {
		return load().getObject("user");
	}
}
