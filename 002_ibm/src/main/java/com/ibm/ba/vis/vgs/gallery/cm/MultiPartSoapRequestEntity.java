package com.ibm.ba.vis.vgs.gallery.cm;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A RequestEntity with multipart/related as content type, carrying a SOAP
 * message and one attachment.
 * 
 */
class MultiPartSoapRequestEntity implements RequestEntity {
	static final String BINARY_DATA_CONTENT_TYPE = "application/octet-stream";
	static final String ZIP_CONTENT_TYPE = "application/zip";

	private final String soapMessage;
	private final InputStream attachmentInput;
	private final String contentType;

	/**
	 * Written before each part; after the attachment it closes the body with two trailing dashes. It must match
	 * boundary=MIMEBoundary in getContentType.
	 */
	static final String MIME_BOUNDARY = "--MIMEBoundary\n";
	static final String SOAP_CONTENT = "Content-Type: text/xml; charset=utf-8\n";
	static final String CONTENT_TYPE = "Content-Type: ";
	static final String CONTENT_ENCODING = "Content-Encoding: ";
	static final String SOAP_ID = "Content-ID: <soap>\n";
	static final String ATTACHMENT_ID = "Content-ID: <att1>\n";
	static final String CONTENT_TRANSFER_ENCODING_SOAP = "Content-Transfer-Encoding: 8-bit\n";
	static final String CONTENT_TRANSFER_ENCODING_BINARY = "Content-Transfer-Encoding: Binary\n";
	static final String CRLF = "\n";

	/**
	 * Constructs a MultiPartSoapRequestEntity
	 * 
	 * @param soapMessage
	 *            A String containing a SOAP envelope
	 * @param attachmentInput
	 *            An InputStream containing an attachment to transmit with the
	 *            message
	 * @param contentType
	 *            The content type of the attachment; application/octet-stream
	 *            if empty
	 */
	MultiPartSoapRequestEntity(String soapMessage, InputStream attachmentInput, String contentType) {
		this.soapMessage = soapMessage;
		this.attachmentInput = attachmentInput;
		if (StringUtils.isNotEmpty(contentType)) {
			this.contentType = contentType;
		} else {
			this.contentType = BINARY_DATA_CONTENT_TYPE;
		}
	}

	/**
	 * Used by the framework when setting a request header for this request
	 * 
	 * @return A String describing the Content-Type value
	 */
	public String getContentType() {
		// The boundary name here is MIME_BOUNDARY without its leading dashes. type carries the
		// attachment content type.
		return "Multipart/Related; boundary=MIMEBoundary;type=" + contentType + ";";
	}

	/**
	 * Writes the encapsulated request to the output stream using the
	 * java.io.Writer with the 'utf-8' charset.
	 * 
	 * @param out
	 *            The OutputStream to write the request to
	 * 
	 */
	public void writeRequest(OutputStream out) throws IOException {
		// Headers and SOAP text go through a UTF-8 writer; the attachment bytes go straight to
		// out. The writer is flushed, never closed, because closing it would also close out.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, Charsets.UTF_8));

		// SOAP part
		writer.write(MIME_BOUNDARY);
		writer.write(SOAP_CONTENT);
		writer.write(SOAP_ID);
		writer.write(CONTENT_TRANSFER_ENCODING_SOAP);
		writer.write(CRLF);
		// Write SOAP Message
		writer.write(soapMessage);
		writer.write(CRLF);

		// Attachment part
		writer.write(MIME_BOUNDARY);
		writer.write(CONTENT_TYPE + contentType + CRLF);
		writer.write(ATTACHMENT_ID);
		writer.write(CONTENT_TRANSFER_ENCODING_BINARY);
		writer.write(CRLF);

		// Write Binary Data
		writer.flush();
		// The attachment stream is read to its end but not closed here.
		IOUtils.copy(attachmentInput, out);
		out.write(CRLF.getBytes(Charsets.UTF_8));

		out.write((MIME_BOUNDARY.trim() + "--" + CRLF).getBytes(Charsets.UTF_8));
		out.flush();
	}

	public long getContentLength() {
		// -1 means the length is not known before writing.
		return -1;
	}

	public boolean isRepeatable() {
		// The attachment stream can be consumed only once, so the request body cannot be written a
		// second time.
		return false;
	}

	String getSoapMessage() {
		return soapMessage;
	}

	InputStream getAttachmentInput() {
		return attachmentInput;
	}
}
