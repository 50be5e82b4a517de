/*
 * Models a tool item read from a feature's JSON. initialize reads its "type" property to decide
 * whether it is a menu, a menu contribution or a menu item. A context-menu flag, set separately
 * through markAsContextMenu, picks which output array write uses. getSectionKey reads that flag
 * only when write runs, so the flag can be set at any point before writing.
 */
package com.ibm.ba.glass.model;

import com.ibm.ba.glass.utils.Logger;

import org.apache.wink.json4j.JSONObject;

public class GFToolItem extends GFUIElement
{
  private static final String                    JSON_SECTION_KEY         = "toolItems";
  private static final String                    JSON_CONTEXT_SECTION_KEY = "contextMenus";
  private static final String KEY_ITEM_TYPE = "type";
  private static final String KEY_MENU = "Menu";
  private static final String KEY_MENU_CONTRIBUTION = "MenuContribution";
  private static final String KEY_MENU_ITEM = "MenuItem";
  
  private boolean isMenu;
  private boolean isContextMenu;
  private boolean isMenuContribution;
  private boolean isMenuItem;
  
  @Override
  protected String getSectionKey()
  {
    // The flag stays false until markAsContextMenu sets it, so unmarked items go to toolItems.
    return isContextMenu() ? JSON_CONTEXT_SECTION_KEY : JSON_SECTION_KEY;
  }
  
  @Override
  public void initialize(String id, String featureId, JSONObject contents, Logger logger) {
    super.initialize(id, featureId, contents, logger);
    // A missing or non-string type gives null, which leaves all three flags false. The type key
    // stays in the properties, so it is written back out.
    String itemType = getJsonProperty(contents, KEY_ITEM_TYPE, String.class, featureId);
    this.isMenu = KEY_MENU.equals(itemType);
    this.isMenuContribution = KEY_MENU_CONTRIBUTION.equals(itemType);
    this.isMenuItem = KEY_MENU_ITEM.equals(itemType);
  }
  
  public boolean isMenu() {
    return this.isMenu;
  }
  
  public boolean isContextMenu() {
    return this.isContextMenu;
  }
  
  public boolean isMenuContribution() {
    return this.isMenuContribution;
  }
  
  public boolean isMenuItem() {
    return this.isMenuItem;
  }
  
  @Override
  public boolean isTransient() {
    // Contributions and items count as transient, while menus and untyped items do not.
    return this.isMenuContribution() || this.isMenuItem();
  }
  
  public void markAsContextMenu(boolean isContextMenu) {
    this.isContextMenu = isContextMenu;
  }

}
