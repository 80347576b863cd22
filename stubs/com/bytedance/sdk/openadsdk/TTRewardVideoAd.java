// Stand-in for the Pangolin ad SDK's reward video, an ad service that can't be had here: it
// carries the advertised app's details and, when shown, plays through as a plain video (show,
// complete, close). It downloads nothing itself; it keeps the download listener it is handed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;

public class TTRewardVideoAd {
    private final Map<String, Object> mediaExtraInfo;
    private RewardAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    public TTRewardVideoAd() {
        this(Collections.emptyMap());
    }

    public TTRewardVideoAd(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public TTAppDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (listener == null) return;
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onAdClose();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();
    }
}
