package com.ibm.ba.vis.vgs.resources;

import com.ibm.ba.vis.vgs.error.GalleryAPIErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;

import java.util.Locale;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A utility class for VGS Locale operations.
 * 
 * 
 */
public final class VGSLocaleUtils {

	private static final int COUNTRY_CODE_LENGHT = 2;

	private VGSLocaleUtils() {
	}

	/**
	 * A utility method for resolving a system request {@link Locale}.
	 * 
	 * @param language
	 *            The request language code.
	 * @return A resolved {@link Locale}.
	 */
	public static Locale resolveLocale(String language) {
		// Used as is when language is null or empty.
		Locale locale = Locale.getDefault();
		if (StringUtils.isNotEmpty(language)) {
			try {
				String formatedLanguage = formatCountryCode(language);
				locale = LocaleUtils.toLocale(formatedLanguage);
			} catch (IllegalArgumentException e) {
				// Malformed codes surface as a request error rather than as
				// IllegalArgumentException.
				throw new GalleryServiceException(GalleryAPIErrorCode.galleryRequestError, e);
			}
		}
		return locale;
	}

	/**
	 * A utility method for formatting language codes, such as pt-BR, to be compatible
	 * with BP locale formatted codes, such as pt_BR
	 * 
	 * @param language
	 *            The language code input string from API.
	 * @return An API compatible {@link Locale} string.
	 */
	static String formatCountryCode(String language) {
		// For example, "pt-br" becomes "pt_BR", "zh-tw-x" becomes "zh_TW_x", and "pt_br" becomes
		// "pt_BR".
		String formatedLanguage;
		// Codes of four characters or fewer, such as "en" or "pt_B", pass through unchanged.
		if (language.length() > COUNTRY_CODE_LENGHT + 2) {
			// When the dash is not at index 2 the text is kept, but the country slice is still
			// upper-cased.
			formatedLanguage = formatCountryCodePrefix(language);
			int countryStart = COUNTRY_CODE_LENGHT + 1;
			int countryEnd = countryStart + COUNTRY_CODE_LENGHT;

			if (countryStart > 0 && formatedLanguage.length() >= countryEnd) {
				String country = formatedLanguage.substring(countryStart, countryEnd);

				StringBuilder sb = new StringBuilder();
				sb.append(formatedLanguage.substring(0, countryStart));
				sb.append(country.toUpperCase(Locale.ROOT));

				formatVariantPrefix(formatedLanguage, countryEnd, sb);

				formatedLanguage = sb.toString();
			}
		} else {
			formatedLanguage = language;
		}
		return formatedLanguage;
	}

	/**
	 * Converts only a dash that directly follows a two-letter language; later dashes are left to
	 * formatVariantPrefix.
	 */
	private static String formatCountryCodePrefix(String language) {
		int dashIndex = language.indexOf('-');
		String formatedLanguage;
		if (dashIndex == 2) {
			formatedLanguage = language.substring(0, 2) + '_' + language.substring(3);
		} else {
			formatedLanguage = language;
		}
		return formatedLanguage;
	}

	/**
	 * Only the dash right after the country becomes '_'; the rest is copied unchanged.
	 */
	private static void formatVariantPrefix(String language, int countryEnd, StringBuilder sb) {
		if (language.length() > countryEnd && language.charAt(countryEnd) == '-') {
			sb.append('_');
			sb.append(language.substring(countryEnd + 1));
		} else {
			sb.append(language.substring(countryEnd));
		}
	}
}
