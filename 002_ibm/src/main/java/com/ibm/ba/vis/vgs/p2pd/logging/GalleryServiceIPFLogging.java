package com.ibm.ba.vis.vgs.p2pd.logging;

import com.norbevia.indications.LogAuditAccessIndication;
import com.norbevia.indications.LogIndication;
import com.norbevia.indications.LogTypedLogger;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;
import com.ibm.ba.vis.vgs.p2pd.VisualisationGalleryService;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Applies Norbevia logging mechanisms for the Visualisation Gallery Service
 *
 */
public class GalleryServiceIPFLogging {
	static final String SERVICE_NAME = "VGS";
	
	/**
	 * Integer.MIN_VALUE marks the build number as not yet read. getBuildNumber fills it on first
	 * use and reuses it for every later entry.
	 */
	private static int buildNumber = Integer.MIN_VALUE;
	
	private static final GalleryServiceIPFLogging INSTANCE = new GalleryServiceIPFLogging();

	private LogTypedLogger typedLogger;
	
	/**
	 * This constructor is package-private, so other code shares the single instance returned by
	 * getInstance.
	 */
	GalleryServiceIPFLogging() {}
	
	public boolean isFatalEnabled() {
		// The level codes run from 10000 for debug to 50000 for fatal. log stamps entries with the
		// same codes, so these checks and the written entries stay in step.
		return getLogger().isEnabled(50000);
	}
	
	public boolean isErrorEnabled() {
		return getLogger().isEnabled(40000);
	}
	
	public boolean isWarnEnabled(){
		return getLogger().isEnabled(30000);
	}

	public boolean isInfoEnabled(){
		return getLogger().isEnabled(20000);
	}

	public boolean isDebugEnabled() {
		return getLogger().isEnabled(10000);
	}

	/**
	 * Add a warn message to the Norbevia audit log
	 * @param errorMessage
	 */
	public void warn(final String errorMessage) {
		warn(Arrays.asList(errorMessage));
	}
		
	/**
	 * Add a warn message with an associated exception state to the Norbevia audit log
	 * @param errorMessage
	 * @param t
	 */
	public void warn(final String errorMessage, final Throwable t) {
		// A throwable with no message adds a null entry to the list. A null t throws
		// NullPointerException before anything is logged.
		warn(Arrays.asList(errorMessage, t.getLocalizedMessage()));
	}
	
	/**
	 * Add a warn message with an associated exception state to the Norbevia audit log
	 * @param errorMessage
	 * @param gse
	 */
	public void warn(final String errorMessage, final GalleryServiceException gse) {
		warn(gse.getAllMessages());
	}
	
	/**
	 * The level is checked here so no XML is built while warnings are off.
	 */
	private void warn(final List<String> errorMessages) {
		if (isWarnEnabled()) {
			log(30000, "Warning", errorMessages);
		}
	}

	/**
	 * Add an error message to the Norbevia audit log
	 * @param errorMessage
	 */
	public void error(final String errorMessage) {
		error(Arrays.asList(errorMessage));
	}
	
	/**
	 * Add an error message to the Norbevia audit log
	 * @param errorMessage
	 * @param t
	 */
	public void error(final String errorMessage, final Throwable t) {
		error(Arrays.asList(errorMessage, t.getLocalizedMessage()));
	}
	
	/**
	 * Add an error message to the Norbevia audit log
	 * @param errorMessage
	 * @param gse
	 */
	public void error(final String errorMessage, final GalleryServiceException gse) {
		error(gse.getAllMessages());
	}
	
	/**
	 * Add an error message to the Norbevia audit log
	 * @param errorMessages
	 */
	private void error(final List<String> errorMessages) {
		if (isErrorEnabled()) {
			log(40000, "Failure", errorMessages);
		}
	}

	/**
	 * status is the audit status text that goes with the level: "Warning" for 30000 and "Failure"
	 * for 40000.
	 */
	private void log(int level, String status, final List<String> errorMessages) {
		final LogAuditAccessIndication logAuditAccessIndication = new LogAuditAccessIndication(SERVICE_NAME, getBuildNumber());
		logAuditAccessIndication.setLevel(level);
		logAuditAccessIndication.setRequestID(" ");
		logAuditAccessIndication.setStatus(status);

		logAuditAccessIndication.setErrorMessage(getMessageXML(errorMessages));

		getLogger().log(logAuditAccessIndication);
	}
	
	/**
	 * @return The build number of the Norbevia installation.
	 */
	private int getBuildNumber() {
		if (buildNumber == Integer.MIN_VALUE) {
			buildNumber = new LogAuditAccessIndication().getBuildNumber();
		}
		return buildNumber;
	}
	
	/**
	 * Each message becomes an escaped messageString element. For ["a<b"] the result is
	 * <messages><message><messageString>a&lt;b</messageString></message></messages>. A null or
	 * empty list yields an empty string, not an empty messages element.
	 */
	private String getMessageXML(final List<String> errorMessages){
		final StringBuffer sb = new StringBuffer();
		if(errorMessages != null && !errorMessages.isEmpty()){
			sb.append("<messages>");
			for (String errorMsg : errorMessages) {
				sb.append("<message><messageString>");
				// escape the message so it cannot alter the XML structure
				sb.append(StringEscapeUtils.escapeXml(errorMsg));
				sb.append("</messageString></message>");
			}
			sb.append("</messages>");
		}
		return sb.toString();
	}
	
	/**
	 * The logger is created on first use and kept. Since only one shared instance exists, all
	 * callers write through the same logger.
	 */
	private LogTypedLogger getLogger()
	{
		if (typedLogger == null) {
			typedLogger = LogTypedLogger.getInstance("Audit.Other.DISP." + VisualisationGalleryService.class.getName(), LogIndication.class);
		}
		return typedLogger;
	}
	
	public static final GalleryServiceIPFLogging getInstance() {
		return INSTANCE;
	}
}
