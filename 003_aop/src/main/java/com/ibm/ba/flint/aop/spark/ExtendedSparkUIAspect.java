/*
 * Gives Spark's SparkUI an extra interface whose per-instance state holds pluggable UI components.
 * After SparkUI.initialize() completes, the mixed-in implementation loads SparkUIComponent
 * providers with ServiceLoader and initializes each with the UI. It keeps only the ones that
 * succeed, keyed by concrete class. Before SparkUI.stop() runs, every kept component is terminated
 * and the map cleared.
 */
package com.ibm.ba.flint.aop.spark;

import com.ibm.ba.flint.FlintRuntimeException;
import com.ibm.ba.flint.spark.ExtendedSparkUI;
import com.ibm.ba.flint.spark.SparkUIComponent;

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

import org.apache.spark.ui.SparkUI;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.DeclareParents;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class ExtendedSparkUIAspect {

  private static final Logger LOGGER = LoggerFactory.getLogger(ExtendedSparkUIAspect.class);

  /**
   * AspectJ makes SparkUI implement ExtendedSparkUI and backs the added methods with one
   * DefaultExtendedSparkUI delegate per UI instance. The field exists only to hold this
   * declaration.
   */
  @DeclareParents(
      value = "org.apache.spark.ui.SparkUI",
      defaultImpl = ExtendedSparkUIAspect.DefaultExtendedSparkUI.class)
  public ExtendedSparkUI extendedSparkUI;

  @Pointcut("execution( void org.apache.spark.ui.SparkUI.initialize() ) && this( ui )")
  public void sparkUIInitialize(SparkUI ui) {}

  @Pointcut("execution( void org.apache.spark.ui.SparkUI.stop() ) && this( ui )")
  public void sparkUIStop(SparkUI ui) {}

  /**
   * Runs after initialize() rather than after construction, so components see a UI that has
   * already set itself up.
   */
  @After("sparkUIInitialize(ui)")
  public void afterSparkUIInitialize(SparkUI ui) {
    if (ui instanceof ExtendedSparkUI) {
      ((ExtendedSparkUI) ui).discoverAndInitializeComponents(ui);
    }
  }

  @Before("sparkUIStop(ui)")
  public void beforeSparkUIStop(SparkUI ui) {
    // There is no stopped check here. A repeated stop() still finds an empty map after the first
    // call, so no component is terminated twice.
    if (ui instanceof ExtendedSparkUI) {
      ((ExtendedSparkUI) ui).terminateComponentsQuietly();
    }
  }

  public static class DefaultExtendedSparkUI implements ExtendedSparkUI {

    /**
     * Replaced wholesale by discovery. Lookups must use the exact runtime class of the component.
     */
    private Map<Class<?>, SparkUIComponent> initializedComponents = Collections.emptyMap();

    /**
     * The boolean result drives the stream filter: an Exception from initialize excludes the
     * component, while an Error escapes.
     */
    private static boolean tryInitializeComponent(SparkUIComponent component, SparkUI ui) {
      final Class<?> type = component.getClass();
      LOGGER.info("Initializing SparkUIComponent [type={}]", type.getName());
      try {
        component.initialize(ui);
        return true;
      } catch (Exception ex) {
        LOGGER.error("Failed to initialize SparkUIComponent [type={}]", type.getName(), ex);
        return false;
      }
    }

    /**
     * Catches per component so that termination of the remaining ones continues.
     */
    public static void terminateComponentQuietly(SparkUIComponent component) {
      final Class<?> type = component.getClass();
      LOGGER.info("Terminating SparkUIComponent [type={}]", type.getName());
      try {
        component.terminate();
      } catch (Exception ex) {
        LOGGER.error("Failed to terminate SparkUIComponent [type={}]", type.getName(), ex);
      }
    }

    public <T extends SparkUIComponent> Optional<T> getComponent(Class<T> type) {
      Objects.requireNonNull(type, "type must not be null");
      // The cast cannot fail, because the map key equals the stored value's class.
      return Optional.ofNullable(type.cast(initializedComponents.get(type)));
    }

    @Override
    public void discoverAndInitializeComponents(SparkUI ui) {
      // Only components whose initialize returned normally end up in the map.
      this.initializedComponents =
          discoverComponents()
              .stream()
              .filter(c -> tryInitializeComponent(c, ui))
              .collect(Collectors.toMap(Object::getClass, Function.identity()));
    }

    @Override
    public void terminateComponentsQuietly() {
      // Termination happens before clearing, so each stored component gets exactly one terminate
      // call here.
      initializedComponents.values().forEach(DefaultExtendedSparkUI::terminateComponentQuietly);
      initializedComponents.clear();
    }

    private List<SparkUIComponent> discoverComponents() {
      // Errors from provider configuration can surface while iterating, not only in load, so the
      // forEach stays inside the try.
      try {
        final ServiceLoader<SparkUIComponent> loader =
            ServiceLoader.load(SparkUIComponent.class);
        final List<SparkUIComponent> discovered = new LinkedList<>();
        loader.forEach(discovered::add);
        return discovered;
      } catch (ServiceConfigurationError ex) {
        LOGGER.error(
            "Failed to discover implementations of SparkUIComponent on classpath", ex);
        throw new FlintRuntimeException(
            "Failed to discover implementations of SparkUIComponent on classpath", ex);
      }
    }
  }
}
