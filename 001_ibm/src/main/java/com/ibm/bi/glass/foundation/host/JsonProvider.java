package com.ibm.bi.glass.foundation.host;

import org.apache.cxf.cdi.extension.JAXRSServerFactoryCustomizationExtension;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

/**
 * Host configuration: Apache CXF writes the JSON entities (maps and lists) with Jackson's JAX-RS
 * provider.
 */
public class JsonProvider implements JAXRSServerFactoryCustomizationExtension
{
  @Override
  public void customize(JAXRSServerFactoryBean bean)
  {
    bean.setProvider(new JacksonJsonProvider());
  }
}
