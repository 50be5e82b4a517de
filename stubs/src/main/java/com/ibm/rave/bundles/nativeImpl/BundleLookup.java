/*
 * Stand-in for the maker's chart renderer library (not served): its built-in bundles are the
 * folders of the renderer library, ../webcontent/lib/rave/current resolved by the installation's
 * configuration, whose names start with "rave-library-".
 */
package com.ibm.rave.bundles.nativeImpl;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BundleLookup
{
	public static List<String> getBundleIds() {
		File library = new File(CCLConfigurationFactory.getInstance().resolveEffectivePath("../webcontent/lib/rave/current"));
		List<String> ids = new ArrayList<>();
		String[] names = library.list((dir, name) -> name.startsWith("rave-library-") && new File(dir, name).isDirectory());
		if (names != null) {
			ids.addAll(Arrays.asList(names));
			ids.sort(null);
		}
		return ids;
	}
}
