/*
 * Formatting contract: a pattern string and number-to-text conversion.
 */
package com.ibm.ba.vis.service.instance.format;

public interface Format {
    String getPattern();
    String format(Number value);
}
