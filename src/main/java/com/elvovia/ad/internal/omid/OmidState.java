/*
 * Lists four OMID states, from having no SDK to error.
 */
package com.elvovia.ad.internal.omid;

public enum OmidState {
    NO_SDK,
    INACTIVE,
    ACTIVE,
    ERROR,
}
