/*
 * Holds at most one loaded reward video, wiring its interaction callbacks to an AdListener when it
 * is cached. show() starts the kept video and reports whether there was one. The slot is cleared
 * when the video closes or errors, so a later show() returns false until cache() is called again.
 */
package com.wellenex.skin.videocache

import android.app.Activity
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dratetia.support.ad.business.listener.AdListener
import com.dratetia.support.ad.pangolin.data.PangolinAdData

/**
 * Keeps the loaded reward video until the host shows it, and relays its events to the listener.
 */
object RewardVideoCache {
    /**
     * A new cache() call replaces any earlier video without clearing that video's listener.
     */
    private var video: TTRewardVideoAd? = null

    fun cache(result: RewardVideoResult, listener: AdListener) {
        // Fails with a cast error if the holder wraps anything other than a TTRewardVideoAd.
        val ad = result.holder.ad as TTRewardVideoAd
        // One AdData built from the ad id is passed with the click and close events.
        val data = PangolinAdData(result.adId, result.adId, null)
        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() = listener.onShow()

            override fun onAdVideoBarClick() = listener.onAdClick(data)

            override fun onAdClose() {
                // Cleared before the listener runs, so a show() made from onAdClose finds no
                // video.
                video = null
                listener.onAdClose(data)
            }

            override fun onVideoComplete() = listener.onVideoComplete()

            override fun onVideoError() {
                video = null
                listener.onError("video error")
            }

            override fun onSkippedVideo() = listener.onSkippedVideo()
        })
        // Stored only after the listener is set, so the kept video always reports to this
        // listener.
        video = ad
    }

    /** Shows the kept video; false when there is none. */
    fun show(activity: Activity): Boolean {
        val ad = video ?: return false
        ad.showRewardVideoAd(activity)
        return true
    }
}
