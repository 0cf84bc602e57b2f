/*
 * Lazily fingerprints a list of key/value attributes with SHA-256, encoding each pair as
 * key-dash-value, sorting, slash-joining and hashing, then caching the result.
 */
package com.elvovia.ad.internal.media_user_attribute;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaUserAttributes {
    @NonNull
    public final List<MediaUserAttribute> attributes;
    @Nullable
    public byte[] digest = null;
    @Nullable
    public byte[] getDigest() {
        // The cached digest is returned without rechecking the list, so later changes to
        // attributes are not reflected.
        if (digest != null) {
            return digest;
        }
        ArrayList<String> entries = new ArrayList<>();
        for (MediaUserAttribute attribute : attributes) {
            entries.add(StringUtils.encode(attribute.key) + "-" + StringUtils.encode(attribute.value));
        }
        // Sorting makes the digest independent of list order; for example, entries b-2 and a-1
        // yield /a-1/b-2.
        Collections.sort(entries);

        StringBuilder sb = new StringBuilder();
        for (String entry: entries) {
            sb.append("/");
            sb.append(entry);
        }
        String entryString = sb.toString();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(entryString.getBytes());
            digest = md.digest();
            return digest;
        } catch (NoSuchAlgorithmException | IllegalArgumentException ex) {
            // On failure, digest stays null, so the next call tries again.
            return null;
        }
    }
    public MediaUserAttributes(@NonNull List<MediaUserAttribute> attributes) {
        this.attributes = attributes;
    }
}
