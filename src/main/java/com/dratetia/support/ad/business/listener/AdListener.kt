package com.dratetia.support.ad.business.listener

import com.dratetia.support.ad.data.AdData

/**
 * Events of a loaded ad. Interstitial and reward-video callers each hear a part of them, so all
 * but onShow do nothing unless overridden.
 */
interface AdListener {
    fun onShow()

    fun onError() {}

    fun onError(message: String) {}

    fun onLoaded() {}

    fun onAdLoaded() {}

    fun onRenderSuccess() {}

    fun onSuccess() {}

    fun onClick() {}

    fun onAdClick(ad: AdData) {}

    fun onClose() {}

    fun onAdClose(ad: AdData) {}

    fun onVideoComplete() {}

    fun onSkippedVideo() {}
}
