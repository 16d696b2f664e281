/*
 * Called once the AppLovin SDK reports that it is initialized.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

public interface LeyoAdInitCallback {

    void onInitialized();
}
