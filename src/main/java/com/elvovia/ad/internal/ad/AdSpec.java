/*
 * Value type whose equality needs both the creative id and the movie URL to match. Ad storage
 * takes it to look up a cache entry.
 */
package com.elvovia.ad.internal.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// an ad's creative, with the URL of its movie
public class AdSpec {
    @NonNull public final String creativeId;
    @NonNull public final String movieUrl;

    public AdSpec(@NonNull String creativeId, @NonNull String movieUrl) {
        this.creativeId = creativeId;
        this.movieUrl = movieUrl;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (!(o instanceof AdSpec)) {
            return false;
        }
        AdSpec other = (AdSpec) o;
        return creativeId.equals(other.creativeId) && movieUrl.equals(other.movieUrl);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: both fields feed the hash, as 31 times the id's hash plus the
        // URL's hash.
        return creativeId.hashCode() * 31 + movieUrl.hashCode();
    }
}
