// Stand-in for the mediation ad SDK's splash load callback (an ad service that can't be had here).
package com.bytedance.msdk.api.v2.ad.splash;

import com.bytedance.msdk.api.AdError;

public interface GMSplashAdLoadCallback {
    void onAdLoadTimeout();

    void onSplashAdLoadFail(AdError error);

    void onSplashAdLoadSuccess();
}
