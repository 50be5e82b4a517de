/*
 * Turns instance XML text into an Instance; VisInstanceFactory implements it with JAXB.
 */
package com.ibm.ba.vis.service.instance;

public interface InstanceFactory {
    
    Instance getInstance(String instanceXML);

}
