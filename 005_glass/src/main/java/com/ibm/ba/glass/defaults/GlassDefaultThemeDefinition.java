package com.ibm.ba.glass.defaults;

/**
 * Default theme definition furnished by glass, this may be switched
 * with a "Managed" theme definition to redirect to one's own custom.
 * 
 *
 */
@com.ibm.ba.glass.annotations.DefaultTheme("Glass")
public class GlassDefaultThemeDefinition implements DefaultThemeDefinition {

	@Override
	public String getID() {
		// Lower-case id used as the built-in theme cache key. The annotation value is separate.
		return "glass";
	}

}
