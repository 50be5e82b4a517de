/*
 * Stand-in for the maker's logging framework (not served): tells observers when the log4j 2
 * configuration changes.
 */
package com.norbevia.indications;

import java.util.Observable;
import java.util.Observer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

public final class LogIPFControl
{
	private static final Observable CONFIG = new Observable() {
		@Override
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	};

	static {
		((LoggerContext) LogManager.getContext(false)).addPropertyChangeListener(event -> {
			if (LoggerContext.PROPERTY_CONFIG.equals(event.getPropertyName())) {
				CONFIG.notifyObservers(event.getNewValue());
			}
		});
	}

	private LogIPFControl() {
	}

	public static void addConfigObserver(Observer observer) {
		CONFIG.addObserver(observer);
	}
}
