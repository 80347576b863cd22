// Stand-in for the Pangolin ad SDK's loader, an ad service that can't be had here: a load fills
// for a non-empty code id and reports an error for an empty one.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdNative {
    public static final int ERROR_EMPTY_CODE_ID = 40006;

    public TTAdNative(Context context) {
    }

    public void loadFullScreenVideoAd(String codeId, FullScreenVideoAdListener listener) {
        if (codeId == null || codeId.isEmpty()) {
            listener.onError(ERROR_EMPTY_CODE_ID, "code id is empty");
        } else {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
        }
    }

    public void loadRewardVideoAd(String codeId, RewardVideoAdListener listener) {
        if (codeId == null || codeId.isEmpty()) {
            listener.onError(ERROR_EMPTY_CODE_ID, "code id is empty");
        } else {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
        }
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}
