/*
 * The two statuses a vendor's resource URL can be reported for.
 */
package com.elvovia.ad.internal.ad.third_party;

public enum VerificationStatus {
    verificationNotExecuted,
    verificationExecuted,
}
