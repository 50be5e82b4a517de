/*
 * Field formats: row-specific entries, a per-measure format, and a fallback for unmatched rows.
 */
package com.ibm.ba.vis.service.instance;

import java.util.List;

public interface InstanceValueField {
     List<InstanceFormatForRow> getDataFormatForRows();

     InstanceDataFormat getDataFormat();
     InstanceDataFormat getDataFormat(int measureIndex);
}
