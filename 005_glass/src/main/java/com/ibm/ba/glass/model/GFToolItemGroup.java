/*
 * Tool item groups are written into the toolItemGroups array, and everything else is inherited.
 */
package com.ibm.ba.glass.model;

public class GFToolItemGroup extends GFUIElement
{
  private static final String JSON_SECTION_KEY = "toolItemGroups";

  @Override
  protected String getSectionKey()
  {
    return JSON_SECTION_KEY;
  }

}
