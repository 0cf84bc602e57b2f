package com.elvovia.ad.internal.ad.third_party;

import androidx.annotation.NonNull;

// a vendor's tracking URL, reported for the status it is given
public class VerificationResource {
    @NonNull public final String url;
    @NonNull public final VerificationStatus status;

    public VerificationResource(@NonNull String url, @NonNull VerificationStatus status) {
        this.url = url;
        this.status = status;
    }
}
