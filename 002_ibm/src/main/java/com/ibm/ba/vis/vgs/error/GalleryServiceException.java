/*
 * Runtime web exception that carries an ordered list of ErrorMessage entries, beginning with the
 * one given to the constructor. addError appends further errors. The most recently added entry
 * sets the reported status, and messages are rendered newest first.
 */
package com.ibm.ba.vis.vgs.error;

import com.ibm.norbevia.rs.core.Status;
import com.ibm.norbevia.rs.core.WebApplicationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * An exception related to service failure. Can represent one or more errors.
 */

public class GalleryServiceException extends WebApplicationException {

    private static final long serialVersionUID = 4493230665240311817L;

    /**
     * Never empty, because each constructor adds one entry, so getStatus can always read the last
     * element.
     */
    private final List<ErrorMessage> errorList = new ArrayList<ErrorMessage>();

    public GalleryServiceException(ErrorCode errorCode) {
        this(new ErrorMessage(errorCode));
    }

    public GalleryServiceException(ErrorCode errorCode, Throwable t) {
        this(new ErrorMessage(errorCode), t);
    }

    public GalleryServiceException(ErrorMessage errorMessage) {
        // The status passed here belongs to the first error; getStatus overrides it with the
        // latest one.
        super(errorMessage.getStatus());
        errorList.add(errorMessage);
    }

    public GalleryServiceException(ErrorMessage errorMessage, Throwable t) {
        super(t, errorMessage.getStatus());
        errorList.add(errorMessage);
    }

    public void addError(ErrorCode errorCode) {
        addError(new ErrorMessage(errorCode));
    }

    public void addError(ErrorMessage errorMessage) {
        synchronized (errorList) {
            errorList.add(errorMessage);
        }
    }

    @Override
    public Status getStatus() {
        // Constructed with galleryRequestError (BAD_REQUEST) and then given internalServiceError
        // through addError, this reports INTERNAL_SERVER_ERROR.
        return errorList.get(errorList.size() - 1).getStatus();
    }

    @Override
    public String getMessage() {
        return getLocalizedMessage();
    }

    @Override
    public String getLocalizedMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    @Override
    public String getLocalizedMessage(Locale locale) {
        StringBuilder sb = new StringBuilder();
        // Walks from newest to oldest and joins the messages with CRLF, with no separator after
        // the oldest.
        for (int idx = errorList.size() - 1; idx >= 0; idx--) {
            ErrorMessage errorMessage = errorList.get(idx);
            sb.append(errorMessage.getLocalizedMessage(locale));
            if (idx != 0) {
                sb.append("\r\n"); //$NON-NLS-1$
            }
        }
        return sb.toString();
    }

    /**
     * Same order as getLocalizedMessage, but one list element per error, always in the default
     * locale.
     */
    public List<String> getAllMessages() {
        List<String> messages = new ArrayList<String>(errorList.size());
        for (ErrorMessage errorMessage : errorList) {
            messages.add(errorMessage.getLocalizedMessage(Locale.getDefault()));
        }
        Collections.reverse(messages);
        return messages;
    }

}
