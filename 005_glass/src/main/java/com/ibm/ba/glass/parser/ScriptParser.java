/*
 * Weighted parser for the "scripts" config array, which orders script paths by weight.
 */
package com.ibm.ba.glass.parser;

public class ScriptParser extends GenericWeightedParser implements Parser {

	private static final String CONFIG_PROPERTY = "scripts";

	public ScriptParser() {
		super(CONFIG_PROPERTY);
	}
}
