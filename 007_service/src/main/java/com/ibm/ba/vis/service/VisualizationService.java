/*
 * Caller-facing contract: set the font flag first, then generate to turn an instance spec XML in a
 * given format into named byte arrays.
 */
package com.ibm.ba.vis.service;

import java.util.Map;

public interface VisualizationService {

	void setForceAndaleFont(boolean forceAndaleFont);

	Map<String, byte[]> generate(String instanceSpecXml, String format) throws VisualizationException;

}
