package com.ibm.norbevia.rs.core;

import com.ibm.norbevia.rs.Path;
import com.ibm.norbevia.rs.path.Template;
import com.ibm.norbevia.rs.path.TemplateBuilder;
import com.ibm.norbevia.rs.resource.BindDescriptor;
import com.ibm.norbevia.rs.resource.DefaultResourceProvider;
import com.ibm.norbevia.rs.resource.ResourceBinder;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 *         An extensible base module for Norbevia Common Web Applications.
 */
public abstract class BaseWebApplicationModule implements WebApplicationModule {

	private final TemplateBuilder templateBuilder;

	private final String applicationRoot;

	private final RequestHandler requestHandler;

	private final Map<Template, ResourceBinder> resourceMap;

	private final Map<Class<?>, ResponseContentFactory<?>> responseContentFactories;

	/**
	 * Constructs a new {@link BaseWebApplicationModule} with initialized resources.
	 *
	 */
	protected <T> BaseWebApplicationModule(String applicationRoot) {
		this(applicationRoot, new TemplateBuilder());
	}

	BaseWebApplicationModule(String applicationRoot, TemplateBuilder templateBuilder) {
		this.templateBuilder = templateBuilder;
		this.applicationRoot = applicationRoot;
		resourceMap = new ConcurrentHashMap<Template, ResourceBinder>();
		responseContentFactories = new ConcurrentHashMap<Class<?>, ResponseContentFactory<?>>();
		// Created after the maps are assigned, since the handler reads them through this module.
		requestHandler = new BaseRequestHandler(this);
	}

	/**
	 * Any class subclassing this class should implement
	 * {@link BaseWebApplicationModule#registerResources()}, in order to register new resources to this web
	 * application.
	 */
	@Override
	public abstract void registerResources();

	@Override
	public final RequestHandler getHandler() {
		return requestHandler;
	}

	@Override
	public String getApplicationRoot() {
		return applicationRoot;
	}

	/**
	 * A live view, so resources registered later are matched by requests that follow.
	 */
	Collection<ResourceBinder> getResourceCollection() {
		return resourceMap.values();
	}

	/**
	 * Lookup order: the first registered factory whose key is assignable (the order among several
	 * is unspecified), then InputStream streaming, then the String.valueOf fallback.
	 */
	ResponseContentFactory<?> getEntitySerializer(Class<?> responseEntityClass) {
		ResponseContentFactory<?> contentFactory = null;
		if (responseContentFactories.size() > 0) {
			for (Map.Entry<Class<?>, ResponseContentFactory<?>> entry : responseContentFactories.entrySet()) {
				if (entry.getKey().isAssignableFrom(responseEntityClass)) {
					contentFactory = entry.getValue();
					break;
				}
			}
		}

		if (contentFactory == null && InputStream.class.isAssignableFrom(responseEntityClass)) {
			contentFactory = new InputStreamResponseContentFactory();
		}

		if (contentFactory == null) {
			contentFactory = DefaultResponseContentFactory.getInstance(responseEntityClass);
		}

		return contentFactory;
	}

	/**
	 * Using {@link BaseWebApplicationModule#registerResource(Class)}, {@link BaseWebApplicationModule} subclasses should
	 * register resource classes annotated with a root {@link Path}.
	 * 
	 * @param resourceClass
	 *            The class to construct a new resource.
	 */
	protected final <T> void registerResource(Class<T> resourceClass) {
		ResourceProvider<?> provider = DefaultResourceProvider.getInstance(resourceClass);
		registerResource(provider);
	}

	/**
	 * Every public method carrying a request-type annotation is bound under root path plus method
	 * path; a class without a root Path is rejected.
	 */
	final protected void registerResource(ResourceProvider<?> provider) {
		Class<?> resourceClass = provider.getProvidedClass();
		Path rootPath = resourceClass.getAnnotation(Path.class);

		if (rootPath == null) {
			throw new RuntimeException("Class not annotated with resource root Path");
		}

		Method[] resourceMethods = resourceClass.getMethods();

		for (Method method : resourceMethods) {
			// One method may carry several request-type annotations and is then bound once for
			// each.
			for (RequestType type : RequestType.values()) {
				if (method.isAnnotationPresent(type.getAnnotation())) {
					Path methodPath = method.getAnnotation(Path.class);
					Template resourceTemplate = getResourceTemplate(rootPath, methodPath);
					ResourceBinder binder = getResourceBinder(resourceTemplate);
					binder.add(type, new BindDescriptor(provider, method));
				}
			}
		}
	}

	private ResourceBinder getResourceBinder(Template resourceTemplate) {
		ResourceBinder binder = resourceMap.get(resourceTemplate);
		if (binder == null) {
			binder = new ResourceBinder(resourceTemplate);
			resourceMap.put(resourceTemplate, binder);
		}
		return binder;
	}

	/**
	 * This method allows the subclass to register a response content factory which will be used if the response
	 * entity class is assignable to the given response entity type.
	 * 
	 * @param responseEntityType
	 *            The response entity type.
	 * @param factory
	 *            The factory used for response entities assignable to responseEntityType.
	 */
	protected final <T> void registerResponseContentFactory(Class<T> responseEntityType, ResponseContentFactory<T> factory) {
		// A later registration for the same type replaces the earlier one.
		responseContentFactories.put(responseEntityType, factory);
	}

	/**
	 * With root "/items", a method path of "{id}" or "/{id}" gives "/items/{id}"; a null or empty
	 * method path gives the root alone.
	 */
	private Template getResourceTemplate(Path rootPath, Path methodPath) {
		StringBuilder sb = new StringBuilder(rootPath.value());
		if (methodPath != null && methodPath.value().length() > 0) {
			if (methodPath.value().charAt(0) != '/') {
				sb.append('/');
			}

			sb.append(methodPath.value());
		}

		return templateBuilder.build(sb.toString());
	}

	/**
	 * The logger is named after the concrete subclass, not this base class.
	 */
	protected Log getLog() {
		return LogFactory.getLog(getClass());
	}
}
