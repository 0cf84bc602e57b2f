/*
 * Groups the vendors of an ad's verification. The list is kept as given.
 */
package com.elvovia.ad.internal.ad.third_party;

import androidx.annotation.NonNull;

import java.util.List;

// the third-party verification of an ad
public class VerificationParams {
    @NonNull public final List<VerificationVendor> vendors;

    public VerificationParams(@NonNull List<VerificationVendor> vendors) {
        this.vendors = vendors;
    }
}
