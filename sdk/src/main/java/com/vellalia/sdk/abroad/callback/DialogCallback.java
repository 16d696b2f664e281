/*
 * Two-method callback that lets a dialog report whether the user cancelled or confirmed.
 */
package com.vellalia.sdk.abroad.callback;

public interface DialogCallback {
    void cancel();

    void confirm();
}
