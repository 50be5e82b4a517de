/*
 * Records a base version per core extension name and decides whether a new version may replace it.
 * Versions are compared as dotted major.minor.patch integers, and equal strings also pass. Until
 * any base version is set, every upgrade is allowed; after that, names without a base version are
 * refused.
 */
package com.ibm.bi.extension.cache;

import java.util.Arrays;
import java.util.HashMap;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class CoreExtensionVersionManager {

	private HashMap<String, String> versionMap;

	public CoreExtensionVersionManager() {
		versionMap = new HashMap<String, String>();
	}

	public void setBaseVersion(String name, String version) {
		versionMap.put(name, version);
	}

	public boolean isValidUpgrade(String name, String version) {
		if (versionMap.isEmpty()) {
			return true; // no base versions registered yet
		}
		// Example: base "1.2.3" accepts "1.2.3", "1.3.0" and "2.0.0" but rejects "1.2.2"; an
		// unregistered name is rejected.
		return versionMap.containsKey(name) &&
			(isEqualVersion(name, version) || isGreaterThanBaseVersion(name, version));
	}

	private boolean isEqualVersion(String name, String version) {
		return versionMap.get(name).equals(version);
	}

	private boolean isGreaterThanBaseVersion(String name, String version) {

		String baseVersion = versionMap.get(name);
		// Non-numeric parts throw NumberFormatException, and versions with fewer than three parts
		// can make the comparisons below index past the array.
		int[] baseVersionParts = Arrays.stream(baseVersion.split("\\.")).mapToInt(Integer::parseInt).toArray();
		int[] versionParts = Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray();

		// Each test applies only when the higher parts are equal, so "2.0.0" over "1.9.9" passes
		// on major alone.
		return isLargerMajorVersion(baseVersionParts, versionParts) ||
			   isLargerMinorVersion(baseVersionParts, versionParts) ||
			   isLargerPatchVersion(baseVersionParts, versionParts);
	}

	private boolean isLargerMajorVersion(int[] baseVersionParts, int[] versionParts) {
		return baseVersionParts[0] < versionParts[0];
	}

	private boolean isLargerMinorVersion(int[] baseVersionParts, int[] versionParts) {
		return (baseVersionParts[0] == versionParts[0]) &&
			   (baseVersionParts[1] < versionParts[1]);
	}

	private boolean isLargerPatchVersion(int[] baseVersionParts, int[] versionParts) {
		return (baseVersionParts[0] == versionParts[0]) &&
			   (baseVersionParts[1] == versionParts[1]) &&
			   (baseVersionParts[2] < versionParts[2]);
	}
}
