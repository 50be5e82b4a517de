package com.ibm.ba.vis.vgs.gallery;

import java.lang.reflect.Constructor;

/**
 * The helper class is resolved once, and get() creates a new instance on every call.
 */
public class RequestContextHelperFactory {

	static final String CONTEXT_HELPER  = "com.ibm.ba.vis.vgs.gallery.contexthelper";
	static final String DEFAULT_CONTEXT_HELPER  = "com.ibm.ba.vis.vgs.p2pd.PogoContextHelper";

	private static final RequestContextHelperFactory INSTANCE = new RequestContextHelperFactory();

	private final Class<? extends RequestContextHelper> contextHelperClass;

	@SuppressWarnings("unchecked")
	RequestContextHelperFactory(String contextHelperClassName){

		// Class loading and constructor lookup happen when the factory is built, so a bad class
		// name fails at startup rather than on the first get().
		try {
			ClassLoader classLoader = getClass().getClassLoader();
			contextHelperClass = (Class<? extends RequestContextHelper>) classLoader.loadClass(contextHelperClassName);

			Constructor<? extends RequestContextHelper> constructor = contextHelperClass.getConstructor();
			if ( constructor == null) { 
				throw new IllegalArgumentException(contextHelperClassName + " does not have a no parameter public constructor");
			}

		} catch (Exception e) { throw new RuntimeException(e); }	  			  	
	}

	RequestContextHelperFactory(){
		// A system property selects the helper class; otherwise the default class is used.
		this( System.getProperty(CONTEXT_HELPER, DEFAULT_CONTEXT_HELPER));
	}

	/**
	 * Create a new instance of the configured RequestContextHelper
	 * @return RequestContextHelper for use in the current thread
	 */
	public RequestContextHelper get(){
		try {
			return this.contextHelperClass.newInstance();
		} 
		catch (Exception e) { throw new RuntimeException(e); } 
	}

	/**
	 * Singleton instance of this factory which can be reused to avoid further reflection overhead
	 */
	public static RequestContextHelperFactory getInstance(){
		return INSTANCE;
	}
}
