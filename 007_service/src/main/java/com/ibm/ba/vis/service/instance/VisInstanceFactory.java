/*
 * Parses chart or visualization instance XML into an Instance. It unmarshals with one JAXB context
 * covering four schema packages and wraps the result in the proxy matching its type. The context
 * is built once per factory, so a failure surfaces as a VisualizationException from the
 * constructor, while each getInstance call makes its own unmarshaller and StAX reader. XML with no
 * chartInstance default namespace is first given the chartInstance.1 namespace. Parse errors and
 * unrecognised root types both end in a VisualizationException carrying the
 * invalidChartInstanceXML message.
 */
package com.ibm.ba.vis.service.instance;

import com.ibm.ba.vis.service.Messages;
import com.ibm.ba.vis.service.VisualizationException;
import com.ibm.ba.vis.service.instance._1.ChartInstanceProxy;
import com.ibm.ba.vis.service.instance._2.VisualizationInstanceProxy;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.ChartInstance;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class VisInstanceFactory implements InstanceFactory {

    private static final String INSTANCE_V1 = "com.ibm.xmlns.prod.ba.visbundle.chartinstance._1";
    private static final String INSTANCE_V2 = "com.ibm.xmlns.prod.ba.visbundle.chartinstance._2";
    private static final String INSTANCE_V3 = "com.ibm.xmlns.prod.ba.visbundle.chartinstance._3";
    private static final String INSTANCE_V3_1 = "com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1";

    private final JAXBContext context;

    public VisInstanceFactory() {
        try {
            // The JAXB context path is the package names joined by colons; a JAXBException here is
            // rethrown as a VisualizationException naming the same path.
            this.context = JAXBContext.newInstance(INSTANCE_V1 + ":" + INSTANCE_V2 + ":" + INSTANCE_V3 + ":" + INSTANCE_V3_1);
        } catch (JAXBException e) {
            throw new VisualizationException("Error creating jaxb instance for " + INSTANCE_V1 + ":" + INSTANCE_V2 + ":" + INSTANCE_V3 + ":" + INSTANCE_V3_1, e);
        }
    }

    /**
     * Takes a ready-made context instead of building one from the package list.
     */
    VisInstanceFactory(JAXBContext context) {
        this.context = context;
    }

    @Override
    public Instance getInstance(String instanceXML) {
        try {
            //Adding in default namespace to enable checks for
            //the different versions of the visBundle in the subsequent steps
            if (!instanceXML.contains("xmlns=\"http://www.ibm.com/xmlns/prod/ba/visBundle/chartInstance")) {
                instanceXML=instanceXML.replaceFirst(">", " xmlns=\"http://www.ibm.com/xmlns/prod/ba/visBundle/chartInstance.1/\">");
            }
            // A new Unmarshaller per call, since JAXB unmarshallers are not meant to be shared
            // between threads while the JAXBContext is.
            Unmarshaller um = context.createUnmarshaller();
            //DTDs and external entities are not resolved
            XMLInputFactory xif = XMLInputFactory.newFactory();
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            // Unmarshalling from this configured XMLStreamReader rather than from the raw string
            // is what makes the DTD and entity settings apply.
            Object instObj = um.unmarshal(xif.createXMLStreamReader(new StringReader(instanceXML)));
            // Dispatch is by the unmarshalled object's class; proxies exist for the version 1, 2
            // and 3_1 types, and any other object reaches the else branch.
            if (instObj instanceof ChartInstance) {
                return new ChartInstanceProxy((ChartInstance) instObj);
            } else if (instObj instanceof VisualizationInstance) {
                return new VisualizationInstanceProxy((VisualizationInstance) instObj);
            } else if (instObj instanceof com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance) {
                return new com.ibm.ba.vis.service.instance._3_1.VisualizationInstanceProxy((com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance) instObj);
            } else {
                throw new VisualizationException(Messages.getString("invalidChartInstanceXML"));
            }
        } catch (JAXBException | XMLStreamException e) {
            String errorMsg = Messages.getString("invalidChartInstanceXML");
            throw new VisualizationException(errorMsg, e);
        }
    }

}
