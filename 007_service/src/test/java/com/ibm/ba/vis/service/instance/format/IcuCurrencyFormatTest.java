package com.ibm.ba.vis.service.instance.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class IcuCurrencyFormatTest {

	private static final I18NResources RESOURCES = new I18NResources() {
		@Override
		public String getSymbolForCurrencyCode(String currencyCode) {
			return "€";
		}

		@Override
		public Character getZeroDigit(String locale) {
			return '0';
		}
	};

	@Test
	void trailingSymbolOfANegativeAmountAppearsOnce() {
		IcuCurrencyFormat format = new IcuCurrencyFormat(Locale.GERMANY, RESOURCES);
		format.setCurrencyCode("EUR");
		format.setCurrency(null, null, null, true);
		String negative = format.format(-1234.5);
		assertEquals(negative.indexOf('€'), negative.lastIndexOf('€'), negative);
		assertEquals("-1.234,50", negative.substring(0, negative.indexOf('€')).trim().replace("\u00a0", ""));
	}
}
