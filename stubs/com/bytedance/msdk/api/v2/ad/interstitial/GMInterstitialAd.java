// Stand-in for the mediation ad SDK's interstitial, an ad service that can't be had here: a load
// fills for a non-empty ad unit id and fails for an empty one; showing fires the show callback.
package com.bytedance.msdk.api.v2.ad.interstitial;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;

public class GMInterstitialAd {
    private final String adUnitId;
    private Listener listener;

    public GMInterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdInterstitialListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd(LoadCallback callback) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            callback.onInterstitialLoadFail(new AdError(40006, "ad unit id is empty"));
        } else {
            callback.onInterstitialLoad();
        }
    }

    public void showAd(Activity activity) {
        if (listener != null) listener.onInterstitialShow();
    }

    public interface LoadCallback {
        void onInterstitialLoad();

        void onInterstitialLoadFail(AdError error);
    }

    public interface Listener {
        void onInterstitialShow();

        void onInterstitialAdClick();

        void onInterstitialClosed();
    }
}
