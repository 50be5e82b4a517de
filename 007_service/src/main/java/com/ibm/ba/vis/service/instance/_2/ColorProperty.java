/*
 * A Color value with integer red, green and blue and a double alpha, stored as given at
 * construction and returned by the getters.
 */
package com.ibm.ba.vis.service.instance._2;

import com.ibm.ba.vis.adapter.property.Color;

class ColorProperty implements Color {

	private final int r;
	private final int g;
	private final int b;
	private final double a;

	ColorProperty(int r, int g, int b, double a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	@Override
	public int getR() {
		return this.r;
	}

	@Override
	public int getG() {
		return this.g;
	}

	@Override
	public int getB() {
		return this.b;
	}

	@Override
	public double getA() {
		return this.a;
	}
}
