/*
 * Requests a full-screen video for the ad's placement id through TTAdNative and relays the result
 * to one PangolinFullScreenListener. A failed load goes straight to onError with the network's
 * code and message. On success the interaction listener is attached before onLoaded hands the ad
 * out. Show, click, close, completion and skip events therefore reach the listener from the first
 * show on.
 */
package com.dratetia.support.ad.pangolin.data

import android.app.Activity
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.dratetia.support.ad.pangolin.listener.PangolinFullScreenListener

/**
 * Loads a Pangolin full-screen video for the ad's placement and relays its events.
 */
object PangolinFullScreenLoader {
    fun load(activity: Activity, adData: PangolinAdData, listener: PangolinFullScreenListener) {
        TTAdNative(activity).loadFullScreenVideoAd(adData.placementId, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) = listener.onError(code, message)

            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                    override fun onAdShow() = listener.onShow()

                    override fun onAdVideoBarClick() = listener.onClick()

                    override fun onAdClose() = listener.onClose()

                    override fun onVideoComplete() = listener.onVideoComplete()

                    override fun onSkippedVideo() = listener.onSkippedVideo()
                })
                listener.onLoaded(ad)
            }
        })
    }
}
