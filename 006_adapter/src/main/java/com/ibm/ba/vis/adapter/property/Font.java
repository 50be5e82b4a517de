/*
 * Exposes font family, size, weight and style, all as Strings.
 */
package com.ibm.ba.vis.adapter.property;

public interface Font
{
	String getFamily();
	String getSize();
	String getWeight();
	String getStyle();
}
