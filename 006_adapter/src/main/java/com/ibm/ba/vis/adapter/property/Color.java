/*
 * Exposes a colour as three int components and one double component.
 */
package com.ibm.ba.vis.adapter.property;

public interface Color
{
	int getR();
	int getG();
	int getB();
	double getA();
}
