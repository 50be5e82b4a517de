/*
 * Exposes one value: the theme name a caller should use.
 */
package com.ibm.ba.glass.api;

public interface ThemeContext {
   
   String getThemeName();

}
