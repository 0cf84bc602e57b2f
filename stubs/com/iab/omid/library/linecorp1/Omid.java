// Plain stand-in for the IAB OM SDK, which cannot be had here: only what OmidApi looks up.
package com.iab.omid.library.linecorp1;

import android.content.Context;

public class Omid {
    public static boolean active;

    public static String getVersion() {
        return "stand-in";
    }

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }
}
