package com.ibm.ba.glass.utils;

/**
 * Standard device types
 *
 */
public enum DeviceType {
    /**
     * Constants are lower case, so valueOf matches only lower-case names.
     */
    phone, tablet, desktop
}
