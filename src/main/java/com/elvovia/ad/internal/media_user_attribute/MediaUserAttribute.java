/*
 * Holds one user attribute as a non-null key string and value string.
 */
package com.elvovia.ad.internal.media_user_attribute;

import androidx.annotation.NonNull;

public class MediaUserAttribute {
    @NonNull public final String key;
    @NonNull public final String value;

    public MediaUserAttribute(@NonNull String key, @NonNull String value) {
        this.key = key;
        this.value = value;
    }
}
