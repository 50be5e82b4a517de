/*
 * Holds a font as four immutable strings and defines equality, hashing and text form by those
 * strings. As a result, two separately built fonts with the same values compare equal and hash
 * alike.
 */
package com.ibm.ba.vis.service.instance._3_1;

import com.ibm.ba.vis.adapter.property.Font;

class FontProperty implements Font
{
  private final String family;
  private final String size;
  private final String weight;
  private final String style;
  
  /**
   * Argument order is family, weight, style, size, which differs from the field order. Null
   * becomes "", so a font built with a null weight equals one built with an empty weight.
   */
  FontProperty(String family, String weight, String style, String size)
  {
    this.family = family == null ? "" : family;
    this.weight = weight == null ? "" : weight;
    this.style = style == null ? "" : style;
    this.size = size == null ? "" : size;
  }
  
  public String getFamily()
  {
    return this.family;
  }

  public String getSize()
  {
    return this.size;
  }

  public String getWeight()
  {
    return this.weight;
  }

  public String getStyle()
  {
    return this.style;
  }

  @Override
  public boolean equals(Object o)
  {
    boolean equal = super.equals(o);
    // An identity match returns at once; otherwise all four strings must match, and none can be
    // null because of the constructor.
    if (!equal && o instanceof FontProperty)
    {
      FontProperty other = (FontProperty)o;
      equal = family.equals(other.family);
      equal = equal && size.equals(other.size);
      equal = equal && weight.equals(other.weight);
      equal = equal && style.equals(other.style);
    }
    return equal;
  }

  @Override
  public int hashCode()
  {
    // Hashing the toString text keeps hashCode consistent with equals, since that text contains
    // all four fields.
    return toString().hashCode();
  }
  
  @Override
  public String toString()
  {
    return "Font:family="+family+":size="+size+":weight="+weight+":style="+style;
  }
}
