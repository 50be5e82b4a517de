package com.norbevia.logging;

import com.norbevia.indications.LogAuditIndication;

/**
 * This component describes XML-based message passed to the CCL logging component to produce audit trail records of various kinds
 * (bus requests and responses, 3rd party data, function calls); available constructors:
 * <ul>
 * <li>public LogAuditMessage(String compName, int buildNum)</li>
 * <li>public LogAuditMessage()</li>
 * <li>public LogAuditMessage(LogExecutionContext context)</li>
 * </ul>
 * 
 * @see LogPerfMessage
 */
public class LogAuditMessage extends LogAuditIndication
{

	/**
	 * Most tags are per-instance fields. The item, parameters, name-attribute and CDATA tags are
	 * static because the static build* helpers use them.
	 */
	public final String	LOG_START_REQUEST_TAG			= "<request>";
	public final String	LOG_STOP_REQUEST_TAG			= "</request>";
	public final String	LOG_START_RESPONSE_TAG		= "<response>";
	public final String	LOG_STOP_RESPONSE_TAG			= "</response>";
	public final String	LOG_START_THIRDPARTY_TAG	= "<thirdparty>";
	public final String	LOG_STOP_THIRDPARTY_TAG		= "</thirdparty>";
    public final String LOG_START_TRACE_TAG         = "<trace>";
    public final String LOG_STOP_TRACE_TAG          = "</trace>";
	public final String	LOG_START_FUNCTION_TAG		= "<function ";
	public final String	LOG_STOP_FUNCTION_TAG			= "</function>";
	public final static String	LOG_START_ITEM_TAG		= "<item ";
	public final static String	LOG_STOP_ITEM_TAG			= "</item>";
	public final String	LOG_START_RETURNVALUE_TAG	= "<returnvalue>";
	public final String	LOG_STOP_RETURNVALUE_TAG	= "</returnvalue>";
	public static final String	LOG_START_PARAMETERS_TAG	= "<parameters>";
	public static final String	LOG_STOP_PARAMETERS_TAG		= "</parameters>";
	public static final String	LOG_NAME_ATTR_TAG					= "name=\"";
	public static final String	LOG_START_CDATA_TAG				= "<![CDATA[";
	public static final String	LOG_STOP_CDATA_TAG				= "]]>";

  /**
   * Constructor for LogAuditMessage
   *
   * @param compName the component name
   * @param buildNum the build number
   */
  public LogAuditMessage(String compName, int buildNum)    {
      super(compName, buildNum);
  }

  /**
   * Constructor for LogAuditMessage
   */
  public LogAuditMessage()  {
      super();
  }

  /**
   * LogAudit message
   *
   * @param context - Specifies the context of the audit.
   */
  public LogAuditMessage(LogExecutionContext context)
  {
  	// The context's fields are read directly, so a null context throws a NullPointerException.
  	super(context.m_compID, context.m_buildNo);
  	setExecutionContext(context);
  }


  /** 
   * Set the LogExecutionContext to be used for this indication
   * @param context LogExecutionContext to set
   */
  public void setExecutionContext(LogExecutionContext context)
  {
  	setSessionID(context.m_sessionID);
  	setRequestID(context.m_requestID);
  	setStepID(context.m_stepID);
  	setSubRequestID(context.m_subRequestID);
  }

  /**
   * Set the level to 20000 if not yet set.
   * Set the operation type to "Request" if not yet set.
   * Set the logdata to the provided string.
   *
   * @param logData java.lang.String The BIBus request as XML-encoded log data
   * if <code>logData</code> is a null value, it will be treated as empty
   */
  public void setBusRequestLogData( String logData )
  {
  	// A null request is stored as "<request></request>".
  	if (null == logData) {
  		logData = "";
  	}
  	m_logData = LOG_START_REQUEST_TAG + logData + LOG_STOP_REQUEST_TAG;
  	// Integer.MAX_VALUE marks the level as unset. A level set earlier is kept.
  	if (Integer.MAX_VALUE == m_level) {
  		m_level = 20000;
  	}
  	// The operation is only filled in when it is null or empty. A value set earlier wins.
  	if (null == m_operation || m_operation.equals("")) {
  		m_operation = "Request";
  	}
  }
  
  /**
   * Set the level to 20000 if not yet set.
   * Set the operation type to "Response" if not yet set.
   * Set the logdata to the provided string.
   *
   * @param logData java.lang.String The BIBus response as XML-encoded log data
   * if <code>logData</code> is a null value, it will be treated as empty
   */
  public void setBusResponseLogData( String logData )
  {
  	if (null == logData) {
  		logData = "";
  	}
  	m_logData = LOG_START_RESPONSE_TAG + logData + LOG_STOP_RESPONSE_TAG;
  	if (Integer.MAX_VALUE == m_level) {
  		m_level = 20000;
  	}
  	if (null == m_operation || m_operation.equals("")) {
  		m_operation = "Response";
  	}
  }

  /**
   * Set the level to 10000 if not yet set.
   * Set the operation type to "NativeQuery" if not yet set.
   * Set the logdata to the provided string.
   *
   * @param logData java.lang.String The native query request as XML-encoded log data
   * if <code>logData</code> is a null value, it will be treated as empty
   */
  public void setThirdPartyLogData( String logData )
  {
  	if (null == logData) {
  		logData = "";
  	}
  	// The data is not escaped: "q" becomes "<thirdparty>q</thirdparty>".
  	m_logData = LOG_START_THIRDPARTY_TAG + logData + LOG_STOP_THIRDPARTY_TAG;
  	if (Integer.MAX_VALUE == m_level) {
  		m_level = 10000;
  	}
  	if (null == m_operation || m_operation.equals("")) {
  		m_operation = "NativeQuery";
  	}
  }

  /**
   * @param dataStr the text to wrap in a CDATA section
   */
  protected static String buildCDATA(String dataStr) {
  	// A null dataStr becomes the text "null" through string concatenation.
  	return LOG_START_CDATA_TAG + dataStr + LOG_STOP_CDATA_TAG;
  }

  /**
   * @param nameStr the value of the name attribute
   */
  protected static String buildNameAttr(String nameStr)  {
  	// For example, "f" gives name="f".
  	return LOG_NAME_ATTR_TAG + nameStr + '"';
  }

  /**
   * @param lnvc com.norbevia.logging.LogNameValueCollection
   * @return the parameters element, or null if an element cannot be read
   */
  protected static String buildParameters(LogNameValueCollection lnvc) {
    // A null collection throws here. An empty one gives "<parameters></parameters>".
    int colSize = lnvc.size();
    StringBuilder retStr = new StringBuilder();
    LogNameValueElem elem;
    for (int i=0; i < colSize; i++)
    {
      try
      {
        elem = lnvc.get(i);
      }
      catch(Exception ex)
      {
        // A failure on any element, even an Error, drops the items already built and returns null,
        // not a partial block.
        return null;
      }
      catch(Error ex)
      {
        return null;
      }      
      
      retStr.append(LOG_START_ITEM_TAG);
      retStr.append(buildNameAttr(elem.m_name));
      retStr.append('>');
      retStr.append(buildCDATA(elem.m_value));
      retStr.append(LOG_STOP_ITEM_TAG);
    }
    // One item a=1 gives <parameters><item name="a"><![CDATA[1]]></item></parameters>.
    return LOG_START_PARAMETERS_TAG + retStr + LOG_STOP_PARAMETERS_TAG;
  }

  /**
   * Set the level to 10000 if not yet set.
   * Set the logdata to the provided function values.
   *
   * @param funcName java.lang.String The function name as XML-encoded log data.
   * @param funcRetVal java.lang.String The function's return value as XML-encoded log data.
   * @param lnvc com.norbevia.logging.LogNameValueCollection The collection of function parameter values
   */
  public void setFunctionLogData( String funcName, String funcRetVal, LogNameValueCollection lnvc )
  {
  	// Builds <function
  	// name="f"><returnvalue><![CDATA[r]]></returnvalue><parameters>...</parameters></function>. A
  	// null from buildParameters is appended as the text "null". The operation is never defaulted
  	// here.
  	m_logData =  new StringBuilder(LOG_START_FUNCTION_TAG).append(buildNameAttr(funcName)).append('>').
								 append(LOG_START_RETURNVALUE_TAG).append(buildCDATA(funcRetVal)).append(LOG_STOP_RETURNVALUE_TAG).
								 append(buildParameters(lnvc)).append(LOG_STOP_FUNCTION_TAG).toString(); 

		if (Integer.MAX_VALUE == m_level) {
  		m_level = 10000;
  	}
  }

}
