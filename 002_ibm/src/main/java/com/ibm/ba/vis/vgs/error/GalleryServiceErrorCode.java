package com.ibm.ba.vis.vgs.error;

import com.ibm.norbevia.rs.core.Status;

/**
 * {@link GalleryServiceErrorCode} is an enumeration of defined, non-api error conditions made available through the Service.
 */

public enum GalleryServiceErrorCode implements ErrorCode {

    /**
     * An unexpected error is encountered by the service.
     */
    internalServiceError(Status.INTERNAL_SERVER_ERROR),

    /**
     * Unable to clear local file cache.
     */
    failedToClearLocalCache(Status.INTERNAL_SERVER_ERROR),

    /**
     * Unable to access local file cache.
     */
    failedToAccessLocalCache(Status.INTERNAL_SERVER_ERROR),

    /**
     * Unable to access ContentManager Service.
     */
    failedToAccessContentManager(Status.INTERNAL_SERVER_ERROR),

    /**
     * Unable to access resource.
     */
    failedToAccessResource(Status.INTERNAL_SERVER_ERROR),

    /**
     * Target bundle is corrupted.
     */
    corruptedBundle(Status.INTERNAL_SERVER_ERROR),

    /**
     * The bundle is corrupted in the content store.
     */
    corruptedCMBundle(Status.INTERNAL_SERVER_ERROR)

    ;

    /**
     * Every constant here maps to an internal server error, so these codes describe service-side
     * failures, not bad requests.
     */
    private final Status status;

    private GalleryServiceErrorCode(Status status) {
        this.status = status;
    }

    /**
     * The constant name is the resource key in the shared "vgs" bundle. It must stay unique across
     * all ErrorCode enums, and renaming it loses the localized text.
     */
    @Override
    public String getMessageId() {
        return this.name();
    }

    @Override
    public Status getStatus() {
        return status;
    }

}
