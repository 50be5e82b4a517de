/*
 * Describes a column with a name, a sort string and a RefSlot string.
 */
package com.ibm.ba.vis.adapter;

public interface DataSetColumn {
	String getName();
	String getSort();
	String getRefSlot();
}
