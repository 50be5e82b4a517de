package com.ibm.ba.vis.vgs.error;

import com.ibm.norbevia.rs.core.Status;

/**
 * {@link GalleryAPIErrorCode} is an enumeration of defined error conditions made available through the Gallery REST API.
 */

public enum GalleryAPIErrorCode implements ErrorCode {

    /**
     * Request does not comply with the specification of the Gallery REST API or otherwise cannot be processed correctly (check request parameters).
     */
    galleryRequestError(Status.BAD_REQUEST),

    /**
     * Response in an {@link Status#NOT_FOUND} condition which does not specify a particular response entity type (e.g. missing resource).
     */
    resourceNotFound(Status.NOT_FOUND),

    /**
     * An invalid format for the Bundle object supplied to POST and PUT operations.
     */
    invalidBundleFormat(Status.BAD_REQUEST),

    /**
     * The target of the operation could not be found by its id.
     */
    requestedResourceNotFound(Status.NOT_FOUND),

    /**
     * The target bundle could not be found by its id.
     */
    requestedBundleNotFound(Status.NOT_FOUND),

    /**
     * The user did not have sufficient access rights to the specified resource.
     */
    insufficientAccessRights(Status.UNAUTHORIZED),

    /**
     * The user did not have sufficient capabilities to perform the specified operation.
     */
    insufficientCapabilities(Status.FORBIDDEN),

    /**
     * Unable to load bundle.
     */
    unableToLoadBundle(Status.BAD_REQUEST),

    /**
     * Identifier in bundle definition changed during an update request.
     */
    invalidBundleId(Status.BAD_REQUEST),

    /**
     * Invalid bundle definition.
     */
    invalidBundleDefinition(Status.BAD_REQUEST),

    /**
     * Missing bundle definition.
     */
    missingBundleDefinition(Status.BAD_REQUEST),

    /**
     * Bundle definition is corrupted.
     */
    corruptedBundleDefinition(Status.BAD_REQUEST),

    /**
     * A bundle with the same id already exists in the Content Store.
     */
    bundleAlreadyExists(Status.CONFLICT),

    /**
     * The new name required by an upgrade conflicts with an already existing object in the Content Store.
     */
    objectNameConflict(Status.CONFLICT),

    /**
     * Upgrade request received for previous version of bundle.
     */
    unsupportedUpgrade(Status.NOT_ACCEPTABLE),

    /**
     * Invalid bundle customizer specification identified in bundle.
     */
    invalidVisCustomizerBundle(Status.BAD_REQUEST)

    ;

    /**
     * This is the HTTP status reported to the client. When several errors are aggregated in a
     * GalleryServiceException, the status of the most recently added one is used.
     */
    private final Status status;

    private GalleryAPIErrorCode(Status status) {
        this.status = status;
    }

    /**
     * The constant name doubles as the resource key looked up in the "vgs" bundle. Renaming a
     * constant therefore breaks its localized message, and the client sees the raw name instead.
     * The names share one key space with GalleryServiceErrorCode, so they must not collide.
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
