package com.ibm.bi.extension.thread;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.TrustedRequestSession;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.soap.services.SoapContext;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class extends the soap context class to utilize the message trust
 * library.
 */
public class TrustedContext extends SoapContext
{

  /**
   * The same name is passed to the factory and to the session when stamping each request.
   */
  private static final String EXT_REST = "EXT-REST";
  private static final Logger LOGGER = LoggerFactory.getLogger(TrustedContext.class);

  /**
   * constructor.
   *
   * @param request
   *          the http request.
   */
  public TrustedContext(HttpServletRequest request)
  {
    super(request);
  }

  /**
   * Reports true for every instance, whatever the request.
   */
  public boolean isTrusted()
  {
    return true;
  }

  public byte[] setMessageTrust(byte[] request)
  {
    try
    {
      // A new factory and session are created for each message.
      CAMFactory factory = new CAMFactory(EXT_REST);
      TrustedRequestSession session = factory.createTrustedSession();
      return session.setMessageTrust(EXT_REST, request);

    }
    catch (CAMCryptoException e)
    {
      LOGGER.error("Error setting message trust.", e);
      // On a crypto failure the bytes go out unchanged, without the trust stamp, and the error is
      // only logged.
      return request;// do nothing and return original request.
    }
  }

  /**
   * Left empty so that no request context from the servlet request is applied.
   */
  protected void setRequestContext()
  {
    // no op
  }

  protected void prePopulateRequestHeaders(HttpServletRequest request)
  {
    // no op
  }

  public Object getSoapHeader()
  {
    return new JsonObject();
  }
}
