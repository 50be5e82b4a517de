/*
 * Produces the ThemeContext bean for each request. At injection, at most one ThemeContextProvider
 * is taken. createThemeContext asks that provider first and falls back to a context built on the
 * injected default theme.
 */
package com.ibm.ba.glass.api;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.defaults.DefaultTheme;
import com.ibm.ba.glass.spi.ThemeContextProvider;

import java.util.Iterator;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

@ApplicationScoped
public class ThemeContextFactory {
	
    private ThemeContextProvider ctxProvider;
   
    @Inject private DefaultTheme defaultTheme;

    /**
     * Only the first provider the iterator returns is kept; any further providers are ignored.
     */
    @Inject
    void initProviders(Instance<ThemeContextProvider> providers) {
       if(!providers.isUnsatisfied()) {
           Iterator<ThemeContextProvider> iterator = providers.iterator();
           if(iterator.hasNext()){
             this.ctxProvider = iterator.next();
           }
       }
    }
    
    @Produces @Managed
	public ThemeContext createThemeContext(RequestInfo requestInfo) {
	  ThemeContext themeContext = null;
		themeContext = (ctxProvider!=null) ?
		  this.ctxProvider.getThemeContext(requestInfo) : null;
		// Reached when there is no provider or the provider returns null; the fallback reads
		// defaultTheme.getID() on each call rather than caching it.
		if(themeContext==null){
		  themeContext = new ThemeContext() {
        @Override
        public String getThemeName() {
           return defaultTheme.getID();
        }
      };
		}
		
		return themeContext;
	}
}
