/*
 * Handles the outcome of GMSplashAd.loadAd started by SplashAdAdapter. A timeout and a load
 * failure are both tracked and then sent to renderSplash for the image fallback. On success, a
 * SplashStateListener is told the splash is ready and the load state is set to true. The ad is
 * then shown in a new FrameLayout, which replaces the container's current content.
 */
package com.dratetia.support.ad.mediation.splash

import android.widget.FrameLayout
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import com.dratetia.support.ad.AdStorage
import com.dratetia.support.ad.track.AdTracker
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.utils.AdUtils
import com.dratetia.support.ad.view.AdContainer
import com.dratetia.support.ad.view.SplashStateListener

class SplashLoadCallback(
    private val data: AdData, private val ad: GMSplashAd, private val adapter: SplashAdAdapter,
    private val container: AdContainer,
) : GMSplashAdLoadCallback {
    override fun onAdLoadTimeout() {
        AdTracker.track(
            AdStorage.context,
            "bu_splash",
            "头条聚合请求超时_${data.id}_${ad.adNetworkPlatformId}"
        )
        adapter.renderSplash(container, data)
    }

    override fun onSplashAdLoadFail(error: AdError) {
        AdTracker.track(
            AdStorage.context,
            "bu_splash",
            "头条聚合请求失败code:${error.code}_${data.id}_${ad.adNetworkPlatformId}"
        )
        adapter.renderSplash(container, data)
    }

    override fun onSplashAdLoadSuccess() {
        // onSplashReady is only called when the state listener is a SplashStateListener; other
        // listener types are skipped.
        val listener = container.stateListener
        if (listener is SplashStateListener) {
            listener.onSplashReady()
        }
        AdTracker.track(
            AdStorage.context,
            "bu_splash",
            "头条聚合加载成功_${data.id}_${ad.adNetworkPlatformId}"
        )
        AdUtils.setLoadState(data, true)
        // The ad is rendered into a fresh frame before the container's old children are removed,
        // and only then is the frame attached.
        val contentView = FrameLayout(container.context)
        ad.showAd(contentView)
        container.removeAllViews()
        container.addView(contentView)
    }
}
