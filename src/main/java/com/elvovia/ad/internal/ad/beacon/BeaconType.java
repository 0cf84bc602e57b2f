/*
 * The kinds of beacon. The constant's name becomes the beacon URL's type parameter.
 */
package com.elvovia.ad.internal.ad.beacon;

public enum BeaconType {
    STALLED,
    RECOVERED,
}
