// Stand-in for the Kuaishou ad SDK's loader, an ad service that can't be had here: a load fills
// for a positive placement id and reports an error otherwise.
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;

public class KsLoadManager {
    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        if (scene.getPosId() <= 0) {
            listener.onError(40003, "invalid placement id");
            return;
        }
        List<KsInterstitialAd> ads = new ArrayList<>();
        ads.add(new KsInterstitialAd());
        listener.onRequestResult(ads.size());
        listener.onInterstitialAdLoad(ads);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }
}
