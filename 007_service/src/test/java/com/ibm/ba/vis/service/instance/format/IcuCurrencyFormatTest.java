/*
 * Checks ICU-based number formats against fixed resources that give € for every currency code and
 * 0 as the zero digit. The tests cover where the currency sign goes in negative amounts, an
 * explicitly given symbol, a percent format's scale and decimal size, and the whenZero text for
 * zeros of several number types.
 */
package com.ibm.ba.vis.service.instance.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class IcuCurrencyFormatTest {

	/**
	 * The symbol lookup ignores its code, so any currency shows €.
	 */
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
		// No-break spaces are removed before comparing, so the check holds whether or not the
		// locale puts one before the sign.
		assertEquals("-1.234,50", negative.substring(0, negative.indexOf('€')).trim().replace("\u00a0", ""));
	}

	@Test
	void negativeAmountShowsTheGivenSymbol() {
		IcuCurrencyFormat format = new IcuCurrencyFormat(Locale.US, RESOURCES);
		format.setCurrency(null, null, "CHF", false);
		assertEquals("-CHF5.00", format.format(-5));
	}

	@Test
	void percentFormatAppliesItsScale() {
		IcuPercentFormat format = new IcuPercentFormat(Locale.US, RESOURCES);
		format.setDecimalSize(BigInteger.ONE);
		// With scale -2 and one decimal, 25.3 shows as 25.3%, not multiplied by a hundred.
		format.setScale((short) -2);
		assertEquals("25.3%", format.format(25.3));
	}

	@Test
	void whenZeroAppliesToAZeroOfAnyNumberType() {
		IcuNumberFormat format = new IcuNumberFormat(Locale.US, RESOURCES);
		format.setWhenZero("zero");
		for (Number zero : new Number[] { 0, 0L, 0.0 }) {
			assertEquals("zero", format.format(zero));
		}
		// Only zero values take the whenZero text; 1L still formats as 1.
		assertEquals("1", format.format(1L));
	}
}
