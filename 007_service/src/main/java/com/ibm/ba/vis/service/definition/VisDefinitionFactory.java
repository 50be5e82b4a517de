/*
 * Turns chart definitions into Definition objects. XML streams are read into text, unmarshalled
 * with one JAXB context covering four schema packages, and wrapped in a proxy chosen by the root
 * object's type; JSON objects are wrapped without parsing. The context is built once per factory
 * and shared by calls, while each call makes its own Unmarshaller. Any failure while reading XML
 * surfaces as an unchecked VisualizationException with the invalidChartDefinitionXML message.
 */
package com.ibm.ba.vis.service.definition;

import com.ibm.ba.vis.service.Messages;
import com.ibm.ba.vis.service.VisualizationException;
import com.ibm.json.java.JSONObject;
import com.ibm.xmlns.prod.ba.visbundle.charttypedefinition._1.ChartTypeDefinition;
import com.ibm.xmlns.prod.ba.visbundle.charttypedefinition._3_1.VisualizationDefinition;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisDefinitionFactory implements DefinitionFactory
{
	private final static Logger logger = LoggerFactory.getLogger(VisDefinitionFactory.class);

	private final static String DEFINITION_V1 = "com.ibm.xmlns.prod.ba.visbundle.charttypedefinition._1";
	private final static String DEFINITION_V2 = "com.ibm.xmlns.prod.ba.visbundle.charttypedefinition._2";
	private final static String DEFINITION_V3 = "com.ibm.xmlns.prod.ba.visbundle.charttypedefinition._3";
	private final static String DEFINITION_V3_1 = "com.ibm.xmlns.prod.ba.visbundle.charttypedefinition._3_1";
	private final JAXBContext context;

	public VisDefinitionFactory()
	{
		try
		{
			// Package names joined by colons form the JAXB context path, so roots from any of the
			// four schemas unmarshal.
			this.context = JAXBContext.newInstance(DEFINITION_V1 + ":" + DEFINITION_V2 + ":" + DEFINITION_V3 + ":" + DEFINITION_V3_1);
		}
		catch (JAXBException e)
		{
			throw new VisualizationException("Error creating jaxb instance for " + DEFINITION_V1 + ":" + DEFINITION_V2 + ":" + DEFINITION_V3 + ":" + DEFINITION_V3_1, e);
		}
	}

	VisDefinitionFactory(JAXBContext context)
	{
		this.context = context;
	}

	@Override
	public Definition getDefinition(InputStream definition)
	{
		try
		{
			// The whole stream is read into a string so the same text can be both parsed and kept
			// for asXML; the stream is not closed here.
			String raw = IOUtils.toString(definition, Charsets.UTF_8);
			logger.debug("getDefinition - XML data: " + raw);
			Unmarshaller um = context.createUnmarshaller();
			// external entities are not resolved while reading the definition
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLStreamReader xmlReader = xif.createXMLStreamReader(new StringReader(raw));
			Object defObj = um.unmarshal(xmlReader);
			if (defObj instanceof ChartTypeDefinition)
			{
				return new ChartTypeDefinitionProxy((ChartTypeDefinition) defObj, raw);
			}
			
			if (defObj instanceof VisualizationDefinition)
			{
				return new VisualizatioDefinitionProxy((VisualizationDefinition) defObj, raw);
			}
			
			// Roots from the _2 and _3 packages unmarshal but match neither case and end here.
			// This exception is caught below and wrapped again with the same message.
			throw new VisualizationException(Messages.getString("invalidChartDefinitionXML")); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			String errorMsg = Messages.getString("invalidChartDefinitionXML"); //$NON-NLS-1$
			throw new VisualizationException(errorMsg, e);
		}
	}

	@Override
	public Definition getDefinition(JSONObject definition) {
		return new VidaDefinitionProxy(new VidaDefinition(definition));
	}
}
