/*
 * A one-method callback that takes an untyped payload.
 */
package com.elvovia.ad.internal.handler;

public interface Callback {
    void onResult(Object payload);
}
