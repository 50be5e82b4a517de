/*
 * Sends a REST response through the message context as one attachment. The response headers are
 * serialized as an HTTP-style header block and prepended to the content stream. The status code, a
 * boundary value and the request envelope, reused as the response envelope, are then set as
 * message context properties. write is the entry point and releases the content before rethrowing
 * when any step fails.
 */
package com.ibm.norbevia.rs.pogo;

import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.util.StringUtils;
import com.ibm.norbevia.rs.core.Response;
import com.ibm.norbevia.rs.core.ResponseContent;
import com.ibm.norbevia.rs.core.Status;
import com.ibm.norbevia.rs.core.WebApplicationException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PogoResponseWriter {
	
	/**
	 * Write to the given MessageContext the response headers and status code, and attach the
	 * supplied ResponseContent.
	 * 
	 * @param messageContext - the message context to respond through
	 * @param response - the HTTP response headers and status code of the response
	 * @param content - the content stream of the response to be written out
	 */
	void write(MessageContext messageContext, Response<?> response, ResponseContent content) {
		
		try {
			List<InputStream> attachmentList = new ArrayList<InputStream>(1);
			// Copies the headers so that adding Content-Length leaves the response's own map
			// untouched; HashMap order decides the order of the header lines.
			Map<String, String> responseHeaders = new HashMap<String, String>(response.getHeaders());
			
			// Added only when absent and the length is positive; for example, 512 gives
			// "Content-Length: 512", while 0 adds nothing.
			if ((responseHeaders.get("Content-Length") == null) && (content.lenght() > 0)) {
				responseHeaders.put("Content-Length", String.valueOf(content.lenght()));
			}
			
			InputStream contentStream = createAttachmentStream(content.getContentStream(), responseHeaders);
			
			attachmentList.add(contentStream);
			
			respondAsAttachment(messageContext, attachmentList, response.getStatus().getStatusCode());
			
			
		} catch (RuntimeException e) {
			// Runtime exceptions propagate unchanged; checked ones below are wrapped, and in both
			// cases the content is released first.
			if (content != null) {
				content.release();
			}
			throw e;
		} catch (Exception e) {
			if (content != null) {
				content.release();
			}
			throw new RuntimeException(e);
		}
	}

	InputStream createAttachmentStream(InputStream contentStream, Map<String, String> headers) {
		byte[] headerBytes = toByteArray(headers);
		// Yields every header byte first, then the content stream.
		InputStream content = new SequenceInputStream(new ByteArrayInputStream(headerBytes), contentStream);
		return content;
	}
	

	void respondAsAttachment(MessageContext mc, List<InputStream> attachmentList, int status) {
		setResponseEnvelope(mc);
		// The attachment list holds only the one combined stream.
		mc.setProperty("response.attachments", attachmentList.iterator());
		mc.setProperty("response.boundary", StringUtils.getUniqueValue());
		mc.setProperty("response.status_code", Integer.toString(status));
	}
    
	private void setResponseEnvelope(MessageContext mc) {
        // The request envelope object is reused as the response envelope.
        BIBusEnvelope bus = (BIBusEnvelope)mc.getProperty( "request.envelope" );
        mc.setResponseName( "response" );
        mc.setProperty( "response.envelope", bus );
    }

	static byte[] toByteArray(Map<String, String> headers) {
		try {
			StringBuffer buffer = new StringBuffer();
			
			// For example, {Content-Type=text/plain} gives "Content-Type: text/plain\r\n\r\n", and
			// a null or empty map gives just "\r\n".
			if ((headers != null) && (headers.size() > 0)) {
				Iterator<Map.Entry<String, String>> i = headers.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry<String, String> header = i.next();
					buffer.append(header.getKey());
					buffer.append(": ");
					buffer.append(header.getValue());
					buffer.append("\r\n");
				}
				
			}
			buffer.append("\r\n"); // empty line to indicate end of header block
			return buffer.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The Java platform requires UTF-8 support, so this branch is not expected to run.
			e.printStackTrace();
			throw new WebApplicationException(Status.INTERNAL_SERVER_ERROR);
		}
	}
}
