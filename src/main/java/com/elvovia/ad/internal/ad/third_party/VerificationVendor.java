/*
 * One verification vendor, as the list of its resources, each with a URL and a status.
 */
package com.elvovia.ad.internal.ad.third_party;

import androidx.annotation.NonNull;

import java.util.List;

public class VerificationVendor {
    @NonNull public final List<VerificationResource> resources;

    public VerificationVendor(@NonNull List<VerificationResource> resources) {
        this.resources = resources;
    }
}
