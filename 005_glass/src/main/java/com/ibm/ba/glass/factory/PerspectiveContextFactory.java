/*
 * Builds the per-request PerspectiveContext by layering the parts from every registered
 * PerspectiveContextPartProvider over a baseline. The initializer method fills the provider list
 * once, when the application-scoped factory is created. Each createPerspectiveContext call takes a
 * new context instance and seeds it with the master extension spec. It then applies each
 * provider's part in list order, setting a later part's non-null fields after an earlier part's.
 * The parts' eTag hashes are concatenated into one context hash.
 */
package com.ibm.ba.glass.factory;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.api.ContextPart;
import com.ibm.ba.glass.api.PerspectiveContext;
import com.ibm.ba.glass.api.PerspectiveContextImpl;
import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.loader.ExtensionLoader;
import com.ibm.ba.glass.spi.PerspectiveContextPartProvider;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.JsonObjectUtils;
import com.ibm.bi.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class PerspectiveContextFactory {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(PerspectiveContextFactory.class); 
	
	/**
	 * Filled only by initProviders and only read afterwards, on every request.
	 */
	private List<PerspectiveContextPartProvider> providersList = new ArrayList<PerspectiveContextPartProvider>();

	@Inject
	@Managed
	private ExtensionLoader extLoader;
	
	@Inject
	private Provider<PerspectiveContextImpl> contexts;

	@Inject
	void initProviders(Instance<PerspectiveContextPartProvider> providers){
		// With no provider beans deployed, the list stays empty, and contexts get only the master
		// extensions and an empty eTag hash.
		if ( !providers.isUnsatisfied() ) {
			for ( PerspectiveContextPartProvider provider : providers ) {
				providersList.add(provider);
			}		
		}
	}
	
	@Produces
	@Managed
	public PerspectiveContext createPerspectiveContext(RequestInfo requestInfo) {
		PerspectiveContextImpl ctx = contexts.get();

		ctx.setExtensions(getCurrentExtensions());

		// the value of the context eTag hash will be concatenated at the end of this StringBuilder
		StringBuilder etagHashString = new StringBuilder();
		
		// Order matters: parts with hashes "a1" then "b2" give the eTag "a1b2", and a theme name
		// from the second part is set after the first's.
		for ( PerspectiveContextPartProvider provider : providersList ) {
			ContextPart part = provider.create(requestInfo);
			// A provider that returns null contributes nothing, not even a hash.
			if ( part != null ){
				ctx.addContextPart(part);
				if ( part.getExcludedFeatures() != null)
					ctx.setExcludedFeatures(part.getExcludedFeatures());
				if ( part.getLoginPerspective() != null )
					ctx.setLoginPerspective(part.getLoginPerspective());
				if ( part.getThemeName() != null )
					ctx.setThemeName(part.getThemeName());
				JsonObject extensions = part.getExtensions();
				if ( extensions != null )
					ctx.setExtensions(extensions);
				if ( part.getLocale() != null )
					ctx.setLocale(part.getLocale());
				if ( part.getEtagHash() != null)
					etagHashString.append(part.getEtagHash());
			}
		}
		
		ctx.setEtagHash(etagHashString.toString());
		
		return ctx;
	}
		
	private JsonObject getCurrentExtensions()
	{
		try {
			JSONObject json = extLoader.getMasterExtension();
			return JsonObjectUtils.convertToJsonObject(json);					
		} catch (ESException ioe) {
			LOGGER.error("Unable to get current extension spec. Defaulting to factoryMode.");
		}
		// A failed master extension read falls back to an empty JsonObject; providers can still
		// set extensions afterwards.
		return new JsonObject();
	}
}
