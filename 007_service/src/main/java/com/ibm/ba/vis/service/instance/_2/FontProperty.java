/*
 * Holds the four settings of a font property as an immutable value object with value-based
 * equality. Nulls are replaced by empty strings at construction, so every getter returns a
 * non-null string and equals, hashCode and toString never meet a null field.
 */
package com.ibm.ba.vis.service.instance._2;

import com.ibm.ba.vis.adapter.property.Font;

class FontProperty implements Font {
	
	private final String family;
	private final String size;
	private final String weight;
	private final String style;
	
	/**
	 * The parameter order is family, weight, style, size, which differs from the field order and
	 * the toString order. Callers must pass arguments in this order.
	 */
	FontProperty(String family, String weight, String style, String size) {
		this.family = (family==null)?"":family;
		this.weight = (weight==null)?"":weight;
		this.style  = (style==null)?"":style;
		this.size   = (size==null)?"":size;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.property.Font#getFamily()
	 */
	@Override
	public String getFamily() {
		return this.family;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.property.Font#getSize()
	 */
	@Override
	public String getSize() {
		return this.size;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.property.Font#getWeight()
	 */
	@Override
	public String getWeight() {
		return this.weight;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.property.Font#getStyle()
	 */
	@Override
	public String getStyle() {
		return this.style;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean bRet = super.equals(o);		
		
		// Identity from super.equals short-circuits the check. Otherwise all four strings must
		// match case-sensitively, so "Arial" with "bold" differs from "arial" with "bold".
		if( !bRet && o instanceof FontProperty) {
			FontProperty t = (FontProperty) o;
			bRet  =         this.family.equals(t.family);
			bRet &= bRet && this.size.equals(t.size);
			bRet &= bRet && this.weight.equals(t.weight);
			bRet &= bRet && this.style.equals(t.style);			
		}
		return bRet;
	}
	@Override
	public int hashCode() {
		// The hash is derived from toString, so two fonts that are equal under equals produce the
		// same text and therefore the same hash.
		return this.toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "Font:family=" + this.family + ":size=" + this.size + ":weight=" + this.weight + ":style=" + this.style;
	}
}
