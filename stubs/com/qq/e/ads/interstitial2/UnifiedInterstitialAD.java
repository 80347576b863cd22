// Stand-in for the GDT ad SDK's interstitial, an ad service that can't be had here: a load fills
// (received, cached, rendered) for a non-empty placement id and reports no ad for an empty one;
// showing fires the opened and exposure callbacks.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
        if (posId == null || posId.isEmpty()) {
            listener.onNoAD(new AdError(5004, "no ad for an empty placement id"));
            return;
        }
        listener.onADReceive();
        listener.onVideoCached();
        listener.onRenderSuccess();
    }

    public void show(Activity activity) {
        listener.onADOpened();
        listener.onADExposure();
    }
}
