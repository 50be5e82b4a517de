package com.ibm.ba.vis.vgs.error;

import com.ibm.norbevia.rs.core.Status;

/**
 * {@link ErrorCode} represents an enumeration of services error codes.
 * </p>
 * Implementations should define the message ID based on the enumeration's value.
 */

public interface ErrorCode {

    /**
     * Message ID is used to look up localized error messages. 
     * @return message ID
     */
    public String getMessageId();

    /**
     * HTTP status code to be used for the given error condition.
     * @return HTTP status code
     */
    public Status getStatus();

}
