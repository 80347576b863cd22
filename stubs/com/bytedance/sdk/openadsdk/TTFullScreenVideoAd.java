// Stand-in for the Pangolin ad SDK's full-screen video, an ad service that can't be had here: it
// carries the advertised app's details and fires the show callback when shown.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;

public class TTFullScreenVideoAd {
    private final Map<String, Object> mediaExtraInfo;
    private FullScreenVideoAdInteractionListener listener;

    public TTFullScreenVideoAd() {
        this(Collections.emptyMap());
    }

    public TTFullScreenVideoAd(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        if (listener != null) listener.onAdShow();
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
