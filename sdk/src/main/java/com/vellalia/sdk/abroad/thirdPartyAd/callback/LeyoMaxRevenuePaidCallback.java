/*
 * Receives each MAX ad whose revenue is paid, for reward, interstitial and banner ads alike.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

import com.applovin.mediation.MaxAd;

public interface LeyoMaxRevenuePaidCallback {

    void onAdRevenuePaid(MaxAd maxAd);
}
