package com.ibm.bi.glass.foundation.host;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.inject.spi.ProcessAnnotatedType;
import javax.enterprise.inject.spi.WithAnnotations;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Inject;
import javax.inject.Qualifier;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

/**
 * Host configuration (a CDI extension): @PathParam fields of CDI beans (RequestInfoImpl) get the
 * path parameter of the request's matched resource, as the container the code was written for
 * injects it. Apache CXF sets @PathParam only on the resources themselves.
 */
public class PathParams implements Extension
{
  /** Marks a @PathParam field that CDI injects. */
  @Qualifier
  @Retention(RetentionPolicy.RUNTIME)
  @Target({ ElementType.FIELD, ElementType.METHOD })
  public @interface Matched
  {
  }

  <T> void addInject(@Observes @WithAnnotations(PathParam.class) ProcessAnnotatedType<T> event)
  {
    event.configureAnnotatedType().filterFields(f -> f.isAnnotationPresent(PathParam.class))
        .forEach(f -> f.add(new AnnotationLiteral<Inject>()
        {
          private static final long serialVersionUID = 1L;
        }).add(new AnnotationLiteral<Matched>()
        {
          private static final long serialVersionUID = 1L;
        }));
  }

  /** Produces the value of the matched path parameter the field names. */
  public static class Producer
  {
    @Context
    UriInfo uriInfo;

    @Produces
    @Matched
    String pathParam(InjectionPoint point)
    {
      return uriInfo.getPathParameters().getFirst(point.getAnnotated().getAnnotation(PathParam.class).value());
    }
  }
}
