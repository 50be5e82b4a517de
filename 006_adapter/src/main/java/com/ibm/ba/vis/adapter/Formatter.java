/*
 * Turns numbers into strings by row and field id, optionally by measure index, and returns pattern
 * strings.
 */
package com.ibm.ba.vis.adapter;

public interface Formatter {
	String formatNumber( Number num, int rowIndex, String fieldId );
	String formatNumber( Number num, int rowIndex, String fieldId, int measureIndex );
	String getPattern( int rowIndex, String fieldId );
}
