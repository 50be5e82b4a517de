/*
 * Weaves an extra interface onto Spark's SparkEnv so that each env instance carries its own set of
 * pluggable components. Right after a SparkEnv constructor finishes, the mixed-in implementation
 * finds SparkEnvComponent providers with ServiceLoader and initializes each against the new env.
 * It keeps the ones that succeed in a map keyed by their concrete class. Just before stop() runs
 * on an env not yet stopped, those components are terminated and the map is emptied. The per-env
 * map is the only state shared between the two advices and the lookup method.
 */
package com.ibm.ba.flint.aop.spark;

import com.ibm.ba.flint.FlintRuntimeException;
import com.ibm.ba.flint.spark.ExtendedSparkEnv;
import com.ibm.ba.flint.spark.SparkEnvComponent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.spark.SparkEnv;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.DeclareParents;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class ExtendedSparkEnvAspect {

  /**
   * Entries are logged under the ExtendedSparkEnv name, not under this aspect's class.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(ExtendedSparkEnv.class);

  /**
   * The field only carries the annotation. AspectJ makes SparkEnv implement ExtendedSparkEnv and
   * delegates its methods to a DefaultExtendedSparkEnv created per SparkEnv instance, so each env
   * has a separate component map.
   */
  @DeclareParents(
      value = "org.apache.spark.SparkEnv",
      defaultImpl = ExtendedSparkEnvAspect.DefaultExtendedSparkEnv.class)
  public ExtendedSparkEnv extendedSparkEnv;

  @Pointcut("execution( org.apache.spark.SparkEnv.new(..) ) && this( env )")
  public void sparkEnvCtor(SparkEnv env) {}

  @Pointcut("execution( void org.apache.spark.SparkEnv.stop() ) && this( env )")
  public void sparkEnvStop(SparkEnv env) {}

  @After("sparkEnvCtor(env)")
  public void afterSparkEnvCtor(SparkEnv env) {
    // Skips any instance that does not carry the mixed-in interface, for example one built where
    // this aspect was not woven.
    if (env instanceof ExtendedSparkEnv) {
      ((ExtendedSparkEnv) env).discoverAndInitializeComponents(env);
    }
  }

  @Before("sparkEnvStop(env)")
  public void beforeSparkEnvStop(SparkEnv env) {
    // A stop() call on an env that already reports itself stopped does not terminate its
    // components again.
    if (env instanceof ExtendedSparkEnv && !env.isStopped()) {
      ((ExtendedSparkEnv) env).terminateComponentsQuietly();
    }
  }

  public static class DefaultExtendedSparkEnv implements ExtendedSparkEnv {

    /**
     * Stays empty until discovery replaces it. Because it is keyed by each component's runtime
     * class, a lookup succeeds only with that exact class, not with an interface or superclass.
     */
    private Map<Class<?>, SparkEnvComponent> initializedComponents = Collections.emptyMap();

    /**
     * Returns false instead of throwing on any Exception, which lets the stream filter drop a
     * broken component. Errors still propagate.
     */
    private static boolean tryInitializeComponent(SparkEnvComponent component, SparkEnv env) {
      final Class<?> type = component.getClass();
      LOGGER.info("Initializing SparkEnvComponent [type={}]", type.getName());
      try {
        component.initialize(env);
        return true;
      } catch (Exception ex) {
        LOGGER.error("Failed to initialize SparkEnvComponent [type={}]", type.getName(), ex);
        return false;
      }
    }

    /**
     * Logs and swallows failures so that one component throwing does not stop the others from
     * being terminated.
     */
    public static void terminateComponentQuietly(SparkEnvComponent component) {
      final Class<?> type = component.getClass();
      LOGGER.info("Terminating SparkEnvComponent [type={}]", type.getName());
      try {
        component.terminate();
      } catch (Exception ex) {
        LOGGER.error("Failed to terminate SparkEnvComponent [type={}]", type.getName(), ex);
      }
    }

    public <T extends SparkEnvComponent> Optional<T> getComponent(Class<T> type) {
      Objects.requireNonNull(type, "type must not be null");
      // Yields empty when the component was never discovered or failed to initialize.
      return Optional.ofNullable(type.cast(initializedComponents.get(type)));
    }

    @Override
    public void discoverAndInitializeComponents(SparkEnv env) {
      // Components are initialized in discovery order, and only successful ones are kept in the
      // new map.
      this.initializedComponents =
          discoverComponents()
              .stream()
              .filter(c -> tryInitializeComponent(c, env))
              .collect(Collectors.toMap(Object::getClass, Function.identity()));
    }

    @Override
    public void terminateComponentsQuietly() {
      // Clearing after termination means a later lookup returns empty.
      initializedComponents.values().forEach(DefaultExtendedSparkEnv::terminateComponentQuietly);
      initializedComponents.clear();
    }

    private List<SparkEnvComponent> discoverComponents() {
      // ServiceLoader instantiates providers lazily, through the thread context class loader.
      // Iterating inside the try therefore also catches configuration errors raised while
      // providers are being loaded. Those errors are rethrown and leave the constructor advice.
      try {
        final ServiceLoader<SparkEnvComponent> loader =
            ServiceLoader.load(SparkEnvComponent.class);
        final List<SparkEnvComponent> discovered = new LinkedList<>();
        loader.forEach(discovered::add);
        return discovered;
      } catch (ServiceConfigurationError ex) {
        LOGGER.error(
            "Failed to discover implementations of SparkEnvComponent on classpath", ex);
        throw new FlintRuntimeException(
            "Failed to discover implementations of SparkEnvComponent on classpath", ex);
      }
    }
  }
}
