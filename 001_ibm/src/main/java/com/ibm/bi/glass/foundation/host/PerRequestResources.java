package com.ibm.bi.glass.foundation.host;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.context.spi.Context;
import javax.enterprise.context.spi.Contextual;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessAnnotatedType;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Scope;
import javax.ws.rs.Path;

/**
 * Host configuration (a CDI extension): JAX-RS resource classes live for one request, as JAX-RS
 * has them. Apache CXF keeps @Dependent resources as singletons made at startup, so resources
 * without a scope of their own get the {@link PerRequest} pseudo-scope, which CXF creates and
 * destroys per request.
 */
public class PerRequestResources implements Extension
{
  /** A pseudo-scope whose every lookup makes a new instance. */
  @Scope
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  public @interface PerRequest
  {
  }

  <T> void addScope(@Observes ProcessAnnotatedType<T> event)
  {
    Class<T> type = event.getAnnotatedType().getJavaClass();
    if (isResource(type) && event.getAnnotatedType().getAnnotations().stream()
        .noneMatch(a -> a.annotationType().isAnnotationPresent(Scope.class)
            || a.annotationType().isAnnotationPresent(javax.enterprise.context.NormalScope.class)))
    {
      event.configureAnnotatedType().add(new AnnotationLiteral<PerRequest>()
      {
        private static final long serialVersionUID = 1L;
      });
    }
  }

  private static boolean isResource(Class<?> type)
  {
    for (Class<?> c = type; c != null; c = c.getSuperclass())
    {
      if (c.isAnnotationPresent(Path.class))
        return true;
    }
    return false;
  }

  void addContext(@Observes AfterBeanDiscovery event)
  {
    event.addContext(new Context()
    {
      @Override
      public Class<? extends Annotation> getScope()
      {
        return PerRequest.class;
      }

      @Override
      public <T> T get(Contextual<T> contextual, CreationalContext<T> creationalContext)
      {
        return creationalContext == null ? null : contextual.create(creationalContext);
      }

      @Override
      public <T> T get(Contextual<T> contextual)
      {
        return null;
      }

      @Override
      public boolean isActive()
      {
        return true;
      }
    });
  }
}
