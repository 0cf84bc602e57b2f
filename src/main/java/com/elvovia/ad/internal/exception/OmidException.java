/*
 * A checked exception that carries an error code. Its message is the code's name, a colon and the
 * given text, so code X with message m reads "X: m".
 */
package com.elvovia.ad.internal.exception;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdErrorCode;

public class OmidException extends Exception {
    @NonNull public final AdErrorCode code;

    public OmidException(@NonNull AdErrorCode code, String message) {
        super(code.name() + ": " + message);
        this.code = code;
    }
}
