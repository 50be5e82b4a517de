/*
 * Application-scoped startup bean whose initialize call hands off to the injected
 * BuiltInThemeCache, so injection must finish before it is called.
 */
package com.ibm.ba.glass.startup;

import com.ibm.ba.glass.builtin.BuiltInThemeCache;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@ApplicationScoped
public class GlassServerStartup {

    @Inject
    private BuiltInThemeCache builtInThemeCache;

    public GlassServerStartup() {}

    public void initialize() {
        this.builtInThemeCache.initialize();
    }

}
