/*
 * Holds a status listing together with its statuses and compares bundles by both values.
 * StatusFragment reads one from preferences to fill its list.
 */
package com.elralix.android.tracker.status;

import com.elralix.android.commons.entity.status.Status;
import com.elralix.android.commons.entity.status.StatusListing;

import java.util.List;

public class StatusInfoBundle {
    protected static final String STATUS_LISTING_CHANGED = "status_listing_changed";

    public StatusListing listing;
    public List<Status> statuses;

    public StatusInfoBundle() {}

    /**
     * Only the references are copied, so both bundles share the same listing and list objects.
     */
    public StatusInfoBundle(final StatusInfoBundle bundle) {
        listing = bundle.listing;
        statuses = bundle.statuses;
    }

    /**
     * True when either part is missing. A status list that is present but empty does not count as
     * empty here.
     */
    public boolean isEmpty() {
        return listing == null || statuses == null;
    }

    /**
     * A linear scan returns the first status with a matching id, or null if none matches. statuses
     * must be non-null whenever statusId is not null.
     */
    public Status getStatusById(final Integer statusId) {
        if (statusId == null) {
            return null;
        }
        for (final Status status : statuses) {
            if (status.id == statusId) {
                return status;
            }
        }
        return null;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatusInfoBundle that = (StatusInfoBundle) o;

        // Each field is compared in a null-safe way, and two nulls count as equal.
        if (listing != null ? !listing.equals(that.listing) : that.listing != null) return false;
        return statuses != null ? statuses.equals(that.statuses) : that.statuses == null;
    }

    @Override
    public int hashCode() {
        int result = listing != null ? listing.hashCode() : 0;
        // Combines the same fields that equals compares: 31 times the listing hash plus the
        // statuses hash, with 0 standing in for a null field.
        result = 31 * result + (statuses != null ? statuses.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "StatusInfoBundle{" +
                "listing=" + listing +
                ", statuses=" + statuses +
                '}';
    }
}
