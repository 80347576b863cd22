/*
 * Receives display events for a loaded GMSplashAd. Each event is tracked with the data id and the
 * ad's platform id. Clicks and exposures go to the container's state listener, to MDAdData and to
 * SplashReporter. Skip and dismiss both end in the adapter's onAdSkipAction, and a show failure
 * hands over to renderSplash. The casts need data to be MDAdData, which SplashAdAdapter.loadAd
 * checks before building this listener.
 */
package com.dratetia.support.ad.mediation.splash

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener
import com.dratetia.support.ad.AdStorage
import com.dratetia.support.ad.track.AdTracker
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.mediation.data.MDAdData
import com.dratetia.support.ad.utils.SplashReporter
import com.dratetia.support.ad.view.AdContainer

class SplashAdListener(
    private val data: AdData, private val ad: GMSplashAd,
    private val adapter: SplashAdAdapter, private val container: AdContainer
) : GMSplashAdListener {
    override fun onAdClicked() {
        AdTracker.track(AdStorage.context, "bu_splash", "头条聚合回调点击_${data.id}_${ad.adNetworkPlatformId}")
        // The state listener is notified first, then the data's own click handling, then the click
        // report.
        container.stateListener?.onClicked(data)
        (data as MDAdData).onClick(container)
        SplashReporter.reportClick(data.id, data.clickExtra)
    }

    override fun onAdDismiss() {
        AdTracker.track(AdStorage.context, "bu_splash", "头条聚合关闭_${data.id}_${ad.adNetworkPlatformId}")
        // Dismiss and skip call the same action, so whichever one ends the splash leads to the
        // same exit.
        adapter.onAdSkipAction()
    }

    override fun onAdShow() {
        AdTracker.track(AdStorage.context, "bu_splash", "头条聚合回调曝光_${data.id}_${ad.adNetworkPlatformId}")
        (data as MDAdData).markExposed(container)
        SplashReporter.reportExpose(container, data.exposeExtra)
        // Marks the splash as shown; renderSplash sets this to false on the fallback path.
        data.setSplashShown(true)
        container.stateListener?.onShown(data)
    }

    override fun onAdShowFail(error: AdError) {
        AdTracker.track(
            AdStorage.context,
            "bu_splash",
            "头条聚合展示失败code:${error.code}_${data.id}_${ad.adNetworkPlatformId}"
        )
        // A failed display falls back to the adapter's image rendering for the same container.
        adapter.renderSplash(container, data)
    }

    override fun onAdSkip() {
        AdTracker.track(AdStorage.context, "bu_splash", "头条聚合跳过_${data.id}_${ad.adNetworkPlatformId}")
        adapter.onAdSkipAction()
    }
}
