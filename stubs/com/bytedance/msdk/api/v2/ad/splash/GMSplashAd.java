// Stand-in for the mediation ad SDK's splash ad, an ad service that can't be had here: a load
// fills for a non-empty ad unit id and fails for an empty one; showing puts a plain view in the
// container and fires the show callback, and the splash dismisses itself a few seconds later.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

public class GMSplashAd {
    private static final long SHOW_MILLIS = 3000;

    private final Activity activity;
    private final String adUnitId;
    private GMSplashAdListener listener;
    private int adNetworkPlatformId;

    public GMSplashAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotSplash slot, GMSplashAdLoadCallback callback) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            callback.onSplashAdLoadFail(new AdError(40006, "ad unit id is empty"));
        } else {
            adNetworkPlatformId = 1;
            callback.onSplashAdLoadSuccess();
        }
    }

    /** The network that served the ad; 0 until one loads. */
    public int getAdNetworkPlatformId() {
        return adNetworkPlatformId;
    }

    public void showAd(ViewGroup container) {
        View adView = new View(activity);
        adView.setBackgroundColor(Color.DKGRAY);
        container.addView(adView);
        if (listener != null) listener.onAdShow();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener != null) listener.onAdDismiss();
        }, SHOW_MILLIS);
    }
}
