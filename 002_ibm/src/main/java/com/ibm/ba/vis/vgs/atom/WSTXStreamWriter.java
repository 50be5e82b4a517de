package com.ibm.ba.vis.vgs.atom;

import org.apache.abdera.Abdera;
import org.apache.abdera.parser.stax.StaxStreamWriter;

/**
 * Abdera's streaming Atom writer over the StAX writers of the one Woodstox on the class path.
 */
public class WSTXStreamWriter extends StaxStreamWriter {

	public WSTXStreamWriter(Abdera abdera) {
		super(abdera);
	}
}
