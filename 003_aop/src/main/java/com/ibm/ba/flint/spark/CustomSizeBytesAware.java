package com.ibm.ba.flint.spark;

/**
 * A relation whose size in bytes can be set instead of computed.
 */
public interface CustomSizeBytesAware {

  boolean isCustomSizeBytesSet();

  long getCustomSizeBytes();

  /** @param sizeBytes the size, -1 to clear it */
  void setCustomSizeBytes(long sizeBytes);
}
