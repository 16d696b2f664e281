/*
 * Single callback that reports whether game SDK initialisation succeeded, as one boolean flag.
 */
package com.vellalia.sdk.abroad.callback;

public interface LeyoGameInitCallback {

    void onInitialized(boolean isSuccess);
}
