/*
 * Loads one interstitial ad for the given activity from whichever ad network the stored
 * configuration returns, and later shows it. loadInterstitial resolves the comma-separated ids
 * through AdStorage. A single ad gets one attempt, while an AdGroup is walked in order by
 * loadAdAt, and each network loader receives a callback that moves on to the next entry when it
 * fails. On success the network loaders store the ad in adObject and forward lifecycle events to
 * the shared adListener. show2 only works after a load has reported success, because it picks the
 * show call from the runtime type of adObject.
 */
package com.dratetia.support.ad.business.interstitial

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.dratetia.support.ad.AdStorage
import com.dratetia.support.ad.business.listener.AdListener
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdGroup
import com.dratetia.support.ad.track.AdTracker
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.ks.data.KsAdData
import com.dratetia.support.ad.load.AdLoadListener
import com.dratetia.support.ad.load.AdLoadType
import com.dratetia.support.ad.mediation.data.MDAdData
import com.dratetia.support.ad.mediation.data.MDSDKInterstitialWrapper
import com.dratetia.support.ad.mediation.listener.MDAdListener
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.data.PangolinFullScreenLoader
import com.dratetia.support.ad.pangolin.listener.PangolinFullScreenListener
import com.dratetia.support.ad.view.AdTrackView
import com.dratetia.support.clutils.utils.ActivityUtils
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsVideoPlayConfig
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError

/**
 * 插屏广告的加载器
 */
class InterstitialAdLoader(val activity: Activity) {

    /**
     * Set by each loadInterstitial call. Every network callback reads this field when its event
     * fires, so a second loadInterstitial call sends events from an earlier, still-running load to
     * the new listener.
     */
    private var adListener: AdListener? = null

    /**
     * Typed as Any because each network returns a different ad class, and show2 dispatches on that
     * class. It stays null until some load succeeds, and a later success overwrites it.
     */
    private var adObject: Any? = null
    /**
     * Only the Ks path sets this. show2 passes it to showInterstitialAd.
     */
    private var videoPlayConfig: KsVideoPlayConfig? = null

    fun loadInterstitial(adId: String?, adListener: AdListener) {
        this.adListener = adListener
        // Both null and "" end here with onError, before any request is made.
        if (TextUtils.isEmpty(adId)) {
            this.adListener?.onError()
            Log.e("", "adId is Empty")
            return
        }

        // For example, "a,b" becomes ["a", "b"], and all of these ids are handed to AdStorage
        // together.
        val adIds = adId!!.split(",").toTypedArray()
        if (adIds.isEmpty()) {
            this.adListener?.onError()
            Log.e("", "adId is Empty")
            return
        }

        AdStorage.loadAds(
            adIds,
            object : AdLoadListener {
                // A missing ad and a failure both collapse into the same onError call, so the ids,
                // message and throwable are dropped.
                override fun onNoAd() {
                    this@InterstitialAdLoader.adListener?.onError()
                }

                override fun onFailure(
                    adIds: Array<String>,
                    message: String?,
                    throwable: Throwable?
                ) {
                    this@InterstitialAdLoader.adListener?.onError()
                }

                override fun onSuccess(ads: List<AdData>) {
                    // If the activity was destroyed before the response arrived, the listener
                    // hears nothing at all, neither success nor error.
                    if (ActivityUtils.isActivityDestroyed(activity)) {
                        return
                    }
                    // Only the first returned entry is used, and any others are ignored.
                    val ad = ads[0]

                    // A group with a non-null list starts the fallback chain at index 0. A group
                    // whose list is null falls through to the type check below.
                    if (ad is AdGroup) {
                        val adDataList = ad.getAds()
                        if (adDataList != null) {
                            loadAdAt(adDataList, 0)
                            return
                        }
                    }

                    // A lone ad gets a single attempt: its failure callback reports onError
                    // directly instead of trying another source.
                    when (ad) {
                        is PangolinAdData -> {
                            loadPangolinAd(ad) { this@InterstitialAdLoader.adListener?.onError() }
                        }
                        is GDTAdData -> {
                            loadGdtAd(ad) { this@InterstitialAdLoader.adListener?.onError() }
                        }
                        is KsAdData -> {
                            loadKsAd(ad) { this@InterstitialAdLoader.adListener?.onError() }
                        }
                        is MDAdData -> {
                            loadMdAd(ad) { this@InterstitialAdLoader.adListener?.onError() }
                        }
                        else -> {
                            this@InterstitialAdLoader.adListener?.onError()
                        }
                    }
                }

            }, AdLoadType.Interstitial, true
        )
    }

    /**
     * Each failure callback calls this method again with the next index. With three ads, failures
     * at 0, 1 and 2 lead to index 3, which is at least size 3, so onError fires. An empty list
     * reports onError immediately.
     */
    private fun loadAdAt(adData: List<AdData>, loadIndex: Int) {
        if (loadIndex >= adData.size) {
            adListener?.onError()
            return
        }
        // 当前广告加载失败时依次尝试下一个
        val callback = { loadAdAt(adData, loadIndex + 1) }
        loadAd(adData[loadIndex], callback)
    }

    /**
     * An entry of an unsupported type is skipped at once by calling the callback, which moves on
     * to the next index.
     */
    private fun loadAd(adData: AdData, callback: () -> Unit) {
        when (adData) {
            is PangolinAdData -> {
                loadPangolinAd(adData, callback)
            }
            is GDTAdData -> {
                loadGdtAd(adData, callback)
            }
            is KsAdData -> {
                loadKsAd(adData, callback)
            }
            is MDAdData -> {
                loadMdAd(adData, callback)
            }
            else -> {
                callback()
            }
        }
    }

    /**
     * A new wrapper is created for each attempt. It is stored in adObject only on onLoaded, so a
     * wrapper that failed is never shown.
     */
    private fun loadMdAd(adData: MDAdData, callback: () -> Unit) {
        val mdInterstitialAd = MDSDKInterstitialWrapper(activity)
        mdInterstitialAd.load(adData, object : MDAdListener {
            override fun onLoaded() {
                adObject = mdInterstitialAd
                // This path reports loaded and render success together, one right after the other.
                adListener?.onLoaded()
                adListener?.onRenderSuccess()
            }

            override fun onClick() {
                adListener?.onClick()
            }

            override fun onClose() {
                adListener?.onClose()
            }

            // The code and message are ignored, and the chain simply advances.
            override fun onError(code: Int, message: String?) {
                callback.invoke()
            }

            override fun onShow() {
                adListener?.onShow()
            }

        })
    }

    private fun loadKsAd(adData: KsAdData, callback: () -> Unit) {
        val scene = KsScene.Builder(adData.getPlacementId().toLong())
            .build()
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, KsInterstitialLoadListener(adData, callback, this))
    }

    /**
     * A nested class rather than an inner one, so it holds the loader reference explicitly and
     * writes the loader's private fields through it.
     */
    private class KsInterstitialLoadListener(
        val adData: KsAdData,
        val callback: () -> Unit,
        private val loader: InterstitialAdLoader
    ) : KsLoadManager.InterstitialAdListener {

        override fun onRequestResult(adNumber: Int) {

        }

        override fun onError(errorCode: Int, errorMsg: String) {
            // The tracked event string joins the error code, the message, the ad id and the
            // placement id, and then the chain advances.
            AdTracker.track(
                AdStorage.context,
                "ads_sdk_event",
                "插屏_ks_" + errorCode + "_" + errorMsg + "_" + adData.id + "_" + adData.getPlacementId()
            )
            callback.invoke()
        }

        override fun onInterstitialAdLoad(ads: MutableList<KsInterstitialAd>?) {
            // A null or empty result counts as a failure and moves to the next candidate.
            if (ads == null || ads.isEmpty()) {
                callback.invoke()
                return
            }

            // Built here with sound enabled and read later by show2 for the Ks ad.
            loader.videoPlayConfig = KsVideoPlayConfig.Builder()
                .videoSoundEnable(true)
                .build()

            val ksInterstitialAd = ads[0]
            loader.adObject = ksInterstitialAd
            loader.adListener?.onLoaded()
            loader.adListener?.onRenderSuccess()

            AdTracker.track(
                AdStorage.context,
                "ads_sdk_event",
                "插屏_ks_加载成功_" + adData.id
            )

            // The interaction listener is attached after onLoaded has already been delivered. Show
            // and click events only arrive once show2 displays the ad.
            ksInterstitialAd.setAdInteractionListener(
                KsAdInteractionListener(
                    adData,
                    loader
                )
            )
        }

        private class KsAdInteractionListener(
            val adData: KsAdData,
            private val loader: InterstitialAdLoader
        ) : KsInterstitialAd.AdInteractionListener {
            override fun onAdClicked() {
                // The click is reported through a new AdTrackView bound to the loader's activity
                // before the listener is told. onAdShow follows the same pattern for impressions.
                adData.reportClick(AdTrackView(loader.activity))
                loader.adListener?.onClick()
            }

            override fun onAdShow() {
                adData.reportShow(AdTrackView(loader.activity))
                loader.adListener?.onShow()
            }

            override fun onAdClosed() {
                loader.adListener?.onClose()
            }

            override fun onPageDismiss() {

            }

            override fun onVideoPlayError(code: Int, extra: Int) {

            }

            override fun onVideoPlayStart() {

            }

            override fun onSkippedAd() {

            }

            override fun onVideoPlayEnd() {
            }
        }
    }

    /**
     * The parameter named listener is the failure callback that advances the chain.
     */
    private fun loadPangolinAd(adData: PangolinAdData, listener: () -> Unit) {
        PangolinFullScreenLoader.load(activity, adData, PangolinLoadListener(listener, this))
    }

    private class PangolinLoadListener(
        val callback: () -> Unit, private val loader: InterstitialAdLoader
    ) : PangolinFullScreenListener {
        override fun onSkippedVideo() {
        }

        /**
         * As in the other paths, loaded and render success are reported together and the ad
         * becomes the one show2 will use.
         */
        override fun onLoaded(ttFullScreenVideoAd: TTFullScreenVideoAd) {
            loader.adObject = ttFullScreenVideoAd
            loader.adListener?.onLoaded()
            loader.adListener?.onRenderSuccess()
        }

        override fun onClick() {
            loader.adListener?.onClick()
        }

        override fun onClose() {
            loader.adListener?.onClose()
        }

        override fun onShow() {
            loader.adListener?.onShow()
        }

        override fun onVideoComplete() {
        }

        /**
         * Any error moves on to the next candidate.
         */
        override fun onError(code: Int, message: String?) {
            callback.invoke()
        }
    }

    private fun loadGdtAd(adData: GDTAdData, callback: () -> Unit) {
        // Declared first so the anonymous listener below can refer to interstitialAd in
        // onRenderSuccess.
        var interstitialAd: UnifiedInterstitialAD? = null
        interstitialAd = UnifiedInterstitialAD(
            activity, adData.getPlacementId(),
            object :
                UnifiedInterstitialADListener {
                override fun onADReceive() {
                    // Here loading and rendering are separate steps. onLoaded fires now, but
                    // adObject is set only in onRenderSuccess, so calling show2 between the two
                    // does not show this ad.
                    adListener?.onLoaded()
                }

                override fun onVideoCached() {
                    // Success is tracked only once the video is cached, not when the ad is
                    // received.
                    AdTracker.track(
                        AdStorage.context,
                        "ads_sdk_event",
                        "插屏_gdt_加载成功_" + adData.id
                    )
                }

                override fun onNoAD(ade: AdError?) {
                    // The error fields are read null-safely, so a null error produces "null" in
                    // the event string before the chain advances.
                    AdTracker.track(
                        AdStorage.context,
                        "ads_sdk_event",
                        "插屏_gdt_" + ade?.errorCode + "_" + ade?.errorMsg + "_" + adData.id + "_" + adData.getPlacementId()
                    )
                    callback.invoke()
                }

                override fun onADOpened() {
                }

                override fun onADExposure() {
                    adData.reportShow(AdTrackView(activity))
                    adListener?.onShow()
                }

                override fun onADClicked() {
                    adData.reportClick(AdTrackView(activity))
                    adListener?.onClick()
                }

                override fun onADLeftApplication() {
                }

                override fun onADClosed() {
                    adListener?.onClose()
                }

                override fun onRenderSuccess() {
                    adObject = interstitialAd
                    adListener?.onRenderSuccess()
                }

                override fun onRenderFail() {
                    // A render failure can come after onLoaded was already sent. The listener may
                    // then see onLoaded followed by events from the next candidate, or by onError.
                    callback.invoke()
                }
            })
        // Default video options are applied before loadAD starts the request.
        interstitialAd.setVideoOption(
            VideoOption.Builder().build()
        )
        interstitialAd.loadAD()
    }

    /**
     * Does nothing when adObject is null or of an unmatched type. Each branch hands the same
     * activity to its network's show call.
     */
    fun show2() {
        if (adObject is TTFullScreenVideoAd) {
            (adObject as TTFullScreenVideoAd).showFullScreenVideoAd(activity)
        } else if (adObject is UnifiedInterstitialAD) {
            (adObject as UnifiedInterstitialAD).show(activity)
        } else if (adObject is KsInterstitialAd) {
            (adObject as KsInterstitialAd).showInterstitialAd(activity, videoPlayConfig)
        } else if (adObject is MDSDKInterstitialWrapper) {
            (adObject as MDSDKInterstitialWrapper).show(activity)
        }
    }
}
