package com.ibm.ba.glass.api;

public class Constants {

  /**
   * Constants holder only, never instantiated.
   */
  private Constants() {
  }
  
  /** Perspective identifier for the login perspective */
  public static final String PERSPECTIVE_LOGIN = "login";

  /** Perspective identifier for the login perspective
   * @deprecated use {@link #PERSPECTIVE_LOGIN}
   */
  @Deprecated
  public static final String LOGIN_PERSPECTIVE_NAME = PERSPECTIVE_LOGIN;
  
  /** Name for the capabilities context */
  public static final String CONTEXT_CAPABILITIES = "capabilities";

  /** Name for the capabilities context
   * @deprecated use {@link #CONTEXT_CAPABILITIES}
   */
  @Deprecated
  public static final String CAPABILITIES_CONTEXT_PART_NAME = CONTEXT_CAPABILITIES;
  
  /** Name for the cdn context */
  public static final String CONTEXT_CDN = "cdn";
  
  /** Name for the cdn context
   * @deprecated use {@link #CONTEXT_CDN}
   */
  @Deprecated
  public static final String CDN_CONTEXT_PART_NAME = CONTEXT_CDN;

  /** name token for the cdn pattern to be matched */
  public static final String KEY_CDN_REGEX = "regex";
  
  /** name token for the cdn replacement */
  public static final String KEY_CDN_REPLACEMENT = "replacement";
  
  /**
   * Key of an array inside a part value. When it is present, getClientContext sends that array
   * instead of the whole object.
   */
  public static final String KEY_VALUES = "context_part_jsonarray_values";
  
  public static final String KEY_TYPE = "type";
  
  public static final String KEY_ITEMS = "items";
  
  public static final String KEY_NAME = "name";
  
  /** token to replace by the cdn base url */
  public static final String TOKEN_CDN_COMPONENT = "CDN_COMPONENT";
  
  /**
   * HTTP header name, in lower case.
   */
  public static final String USER_AGENT = "user-agent";
  
  public static final String DEVICE_TYPE = "deviceType";
  
  /**
   * Resolves to "deviceTypes".
   */
  public static final String DEVICE_TYPES = DEVICE_TYPE + "s";
  
  public static final String HTTP_INFO = "httpInfo";
  
  public static final String ENVIRONMENT = "environment";
  
  public static final String QUERY_STRING = "queryString";
  
}
