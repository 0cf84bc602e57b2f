package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
    // URL-encoding in UTF-8; the result is also fit for a file name
    @NonNull
    public static String encode(@NonNull String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
