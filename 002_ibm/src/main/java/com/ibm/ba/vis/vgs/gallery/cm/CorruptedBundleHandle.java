/*
 * Describes an unreadable bundle through error messages. Its id and name are the localized
 * corruptedBundle message, and its description is the corruptedCMBundle message carrying the store
 * id given to the constructor.
 */
package com.ibm.ba.vis.vgs.gallery.cm;

import com.ibm.ba.vis.vgs.bundle.NullBundle;
import com.ibm.ba.vis.vgs.error.ErrorMessage;
import com.ibm.ba.vis.vgs.error.GalleryServiceErrorCode;
import com.ibm.ba.vis.vgs.resources.VGSLocaleUtils;

import java.util.Locale;

class CorruptedBundleHandle extends NullBundle {
	private final ErrorMessage errorMessage = new ErrorMessage(GalleryServiceErrorCode.corruptedBundle);
	private final ErrorMessage extendedErrorMessage = new ErrorMessage(GalleryServiceErrorCode.corruptedCMBundle);

	CorruptedBundleHandle(String storeId) {
		this.extendedErrorMessage.addParameter("storeID", storeId);
	}

	@Override
	public String getId() {
		// The id uses the JVM default locale, while name and description resolve the language the
		// caller passes in.
		return errorMessage.getLocalizedMessage(Locale.getDefault());
	}

	@Override
	public String getName(String language) {
		return errorMessage.getLocalizedMessage(VGSLocaleUtils.resolveLocale(language));
	}

	@Override
	public String getDescription(String language) {
		return extendedErrorMessage.getLocalizedMessage(VGSLocaleUtils.resolveLocale(language));
	}

}
