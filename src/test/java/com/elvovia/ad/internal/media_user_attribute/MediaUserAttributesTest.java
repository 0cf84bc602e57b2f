/*
 * Checks that MediaUserAttributes' digest is SHA-256 over the entries sorted by key, each written
 * as slash, key, dash and URL-encoded value. So the input order is ignored, and a changed value
 * changes the digest.
 */
package com.elvovia.ad.internal.media_user_attribute;

import static org.junit.Assert.*;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public class MediaUserAttributesTest {

    private static byte[] digest(MediaUserAttribute... attributes) {
        return new MediaUserAttributes(Arrays.asList(attributes)).getDigest();
    }

    @Test
    public void digestIsTheSha256OfTheSortedEncodedEntries() throws Exception {
        MediaUserAttribute age = new MediaUserAttribute("age", "20");
        MediaUserAttribute city = new MediaUserAttribute("city", "New York/NY");
        // URL-encoding turns the space into + and the slash into %2F.
        byte[] expected = MessageDigest.getInstance("SHA-256")
                .digest("/age-20/city-New+York%2FNY".getBytes(StandardCharsets.UTF_8));

        assertArrayEquals(expected, digest(city, age));
        assertArrayEquals(expected, digest(age, city));
        assertFalse(Arrays.equals(expected, digest(age, new MediaUserAttribute("city", "Boston"))));
    }
}
