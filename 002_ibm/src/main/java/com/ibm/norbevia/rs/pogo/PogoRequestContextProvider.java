package com.ibm.norbevia.rs.pogo;

import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.rs.core.RequestContext;

/**
 * Creates RequestContexts as adapters to the MessageContext that 
 * provides the REST request context information to the click 
 * through service
 *
 */
public class PogoRequestContextProvider {
	/**
	 * A single shared instance; it holds no state, and each provide call builds a new context.
	 */
	private static final PogoRequestContextProvider INSTANCE = new PogoRequestContextProvider();
	
	/**
	 * The constructor does no processing, so provide must call processContext before handing out
	 * the context.
	 */
	public RequestContext provide(MessageContext mc) {
		PogoRequestContext requestContext = new PogoRequestContext(mc);
		requestContext.processContext();
		return requestContext;
	}
	
	public static PogoRequestContextProvider getInstance() {
		return INSTANCE;
	}
}
