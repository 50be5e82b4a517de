/*
 * Pairs a comma-separated list of row indexes with the data format used for those rows.
 */
package com.ibm.ba.vis.service.instance;

public interface InstanceFormatForRow {

    public String getRows();

    public InstanceDataFormat getDataFormat();

}
