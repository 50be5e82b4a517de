/*
 * Three yes/no checks that decide, from the HTTP request, whether the caller may upload, download
 * or delete a theme.
 */
package com.ibm.ba.glass.api;

import javax.servlet.http.HttpServletRequest;

public interface PermissionManager {
   
   public boolean canUploadTheme(HttpServletRequest request); 
   public boolean canDownloadTheme(HttpServletRequest request);
   public boolean canDeleteTheme(HttpServletRequest request);

}
