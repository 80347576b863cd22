/*
 * Wraps one mediation interstitial for an activity. load() makes a GMInterstitialAd for the ad's
 * slot id, replacing any earlier one, and sets its show, click and close listener. It then starts
 * the load and passes success, or the error's code and message, to the MDAdListener. show() shows
 * the latest ad on the given activity and does nothing before any load().
 */
package com.dratetia.support.ad.mediation.data

import android.app.Activity
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd
import com.dratetia.support.ad.mediation.listener.MDAdListener

/**
 * Loads and shows one mediation interstitial, relaying its events to an MDAdListener.
 */
class MDSDKInterstitialWrapper(private val activity: Activity) {
    private var ad: GMInterstitialAd? = null

    fun load(data: MDAdData, listener: MDAdListener) {
        val interstitial = GMInterstitialAd(activity, data.slotId)
        ad = interstitial
        interstitial.setAdInterstitialListener(object : GMInterstitialAd.Listener {
            override fun onInterstitialShow() = listener.onShow()

            override fun onInterstitialAdClick() = listener.onClick()

            override fun onInterstitialClosed() = listener.onClose()
        })
        interstitial.loadAd(object : GMInterstitialAd.LoadCallback {
            override fun onInterstitialLoad() = listener.onLoaded()

            override fun onInterstitialLoadFail(error: AdError) = listener.onError(error.code, error.message)
        })
    }

    fun show(activity: Activity) {
        ad?.showAd(activity)
    }
}
