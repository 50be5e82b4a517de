/*
 * Thin wrapper over one SLF4J logger that prefixes messages with a bracketed context. For example,
 * logInfo("started", "init") logs "[init] started".
 */
package com.ibm.ba.glass.utils;

import org.slf4j.LoggerFactory;

public class Logger  {
    private org.slf4j.Logger logger = LoggerFactory.getLogger(Logger.class);

    public Logger() {
    }

    public void logException(Exception e) {
        logger.error("Exception:", e);
    }

    public void logInfoException(String msg, Throwable t) {
        logger.info(msg,"Exception:", t);
    }

    public void logError(String msg,String context) {
        // The message is passed as a format argument, so any braces in it stay literal. The
        // context is concatenated into the format itself.
        logger.error("[" + context + "] {}", msg);
    }

    public void logWarning(String msg, String context) {
        logger.warn("[" + context + "] {}", msg);
    }

    public void logInfo(String msg, String context) {
        logger.info("[" + context + "] {}", msg);
    }

    public void logDebug(String msg, String context) {
        logger.debug("[" + context + "] {}", msg);
    }

    public void logTrace(String msg, String context) {
        logger.trace("[" + context + "] {}", msg);
    }
}
