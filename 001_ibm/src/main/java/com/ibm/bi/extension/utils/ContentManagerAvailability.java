/*
 * Blocks the calling thread, polling until a trusted content-manager connection reports an active
 * content manager, then runs the callback once. Each poll builds a fresh trusted handler over a
 * new BiBus, and a system property sets the pause between polls.
 */
package com.ibm.bi.extension.utils;

import com.ibm.bi.extension.thread.TrustedContext;
import com.ibm.bi.extension.thread.TrustedHttpServletRequest;
import com.ibm.bi.soap.restful.ContentManager;
import com.ibm.bi.soap.services.BiBus;
import com.ibm.bi.soap.services.SoapContext;
import com.ibm.bi.soap.services.SoapTransportFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentManagerAvailability {
	private static final Logger LOGGER = LoggerFactory.getLogger(ContentManagerAvailability.class);

	public interface Callback {
		void onAvailable();
	}

	/** waits until CM is available, then notifies the callback */
	public void checkAvailability(final Callback callback) {
		try {
			while (!isContentManagerAvailable()) {
				Thread.sleep(getInitalSyncDelayPeriod());
			}
			callback.onAvailable();

		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			LOGGER.error("Failed to synchronize customizations on startup.", e);
		}
	}

	/**
	 * @return true if CM is available, false otherwise.
	 */
	public boolean isContentManagerAvailable() {
		// If getContentHandler returned null, the next call throws a NullPointerException, and the
		// catch below turns that into false.
		final ContentHandler handler = getContentHandler();
		try {
			final String uri = handler.getActiveContentManager();
			if (uri == null) {
				return false;
			}
			return true;
		} catch (final Exception e) {
			LOGGER.debug("Content Manager is not yet available.", e);
			return false;
		}
	}

	/**
	 * @return the delay period in milliseconds.
	 */
	protected long getInitalSyncDelayPeriod() {
		// Long.getLong reads a system property. An absent or unparsable value falls back to 10000
		// ms, ten seconds between polls.
		Long delay = Long.getLong("extension-service-initial-delay-period");
		if (delay == null) {
			delay = 10000L;
		}
		return delay;
	}

	/**
	 * Logs and returns null if the transport or BiBus cannot be built.
	 */
	protected ContentHandler getContentHandler() {
		ContentHandler contentHandler = null;

		final TrustedHttpServletRequest request = new TrustedHttpServletRequest();
		final SoapContext soapContext = new TrustedContext(request);
		try {
			final BiBus trustedBiBus = new BiBus(SoapTransportFactory.getInstance().create(), soapContext, "/");
			contentHandler = new ContentHandler(new ContentManager(request, trustedBiBus), trustedBiBus);
		} catch (final Exception e) {
			LOGGER.error("Error obtaining connection to CM.", e);
		}
		return contentHandler;
	}

}
