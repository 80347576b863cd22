// Stand-in for the mediation ad SDK's splash listener (an ad service that can't be had here).
package com.bytedance.msdk.api.v2.ad.splash;

import com.bytedance.msdk.api.AdError;

public interface GMSplashAdListener {
    void onAdClicked();

    void onAdDismiss();

    void onAdShow();

    void onAdShowFail(AdError error);

    void onAdSkip();
}
