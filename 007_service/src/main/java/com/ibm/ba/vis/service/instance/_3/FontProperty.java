/*
 * Holds the four font attributes of a chart property as strings and gives them value semantics.
 * Null inputs become empty strings, so equals can compare fields without null checks and hashCode
 * and toString never see null.
 */
package com.ibm.ba.vis.service.instance._3;

import com.ibm.ba.vis.adapter.property.Font;

class FontProperty implements Font
{
    private final String family;
    private final String size;
    private final String weight;
    private final String style;
    
    /**
     * Parameter order is family, weight, style, size, which differs from the field order;
     * VisualizationInstanceProxy passes its arguments in this order.
     */
    FontProperty(String family, String weight, String style, String size)
    {
        this.family = family == null ? "" : family;
        this.weight = weight == null ? "" : weight;
        this.style = style == null ? "" : style;
        this.size = size == null ? "" : size;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.property.Font#getFamily()
     */
    @Override
    public String getFamily()
    {
        return family;
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.property.Font#getSize()
     */
    @Override
    public String getSize()
    {
        return size;
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.property.Font#getWeight()
     */
    @Override
    public String getWeight()
    {
        return weight;
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.property.Font#getStyle()
     */
    @Override
    public String getStyle()
    {
        return style;
    }
    
    @Override
    public boolean equals(Object other)
    {
        // Object identity short-circuits; otherwise two FontProperty objects are equal only when
        // all four strings match.
        boolean equal = super.equals(other);
        
        if ( !equal && other instanceof FontProperty )
        {
            FontProperty property = (FontProperty)other;
            
            equal = family.equals(property.family);
            
            equal = equal && size.equals(property.size);
            
            equal = equal && weight.equals(property.weight);
            
            equal = equal && style.equals(property.style);
        }
        
        return equal;
        
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the toString form, which contains all four fields, so equal fonts always get
        // equal hash codes. Example: family "Arial", size "12px" and empty weight and style give
        // "Font:family=Arial:size=12px:weight=:style=".
        return toString().hashCode();
    }
    
    @Override
    public String toString()
    {
        return "Font:" + "family=" + family + ":size=" + size + ":weight=" + weight + ":style=" + style;
    }

}
