/*
 * Loads a mediation splash ad for MDAdData into an AdContainer and falls back to a Glide-loaded
 * image when that can't happen. loadAd builds a GMSplashAd and attaches a SplashAdListener. It
 * then queues the slot request through SplashLoader, passing a SplashLoadCallback. On success the
 * callback shows the ad inside the container. On timeout, load failure or show failure, the
 * callback and listener both call renderSplash. adData holds the last mediated data for showAd,
 * and release resets the loader.
 */
package com.dratetia.support.ad.mediation.splash

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import android.app.Activity
import android.view.LayoutInflater
import android.widget.ImageView
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash
import com.dratetia.support.ad.AdStorage
import com.dratetia.support.ad.track.AdTracker
import com.dratetia.support.ad.report.AdErrorReporter
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.mediation.utils.isInvalidContext
import com.dratetia.support.ad.mediation.R
import com.dratetia.support.ad.mediation.data.MDAdData
import com.dratetia.support.ad.mediation.data.SplashLoader
import com.dratetia.support.ad.utils.AdUtils
import com.dratetia.support.ad.view.AdContainer
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.adapter.AdAdapter

/**
 * width and height become the slot's image size; onAdSkipAction is called by SplashAdListener on
 * both skip and dismiss.
 */
open class SplashAdAdapter(
    private val width: Int,
    private val height: Int,
    internal val onAdSkipAction: () -> Unit
) : AdAdapter() {

    /**
     * Set only when loadAd takes the mediated path; while it stays null, showAd does nothing.
     */
    private var adData: MDAdData? = null

    override fun accepts(data: AdData): Boolean {
        if (data !is MDAdData) {
            return false
        }
        return true
    }

    override val layoutId: Int = R.layout.mediation_splash_view

    /**
     * No work is done before loading; everything starts in loadAd.
     */
    override fun prepare(container: AdContainer, data: AdData) {

    }

    override fun showAd(container: AdContainer, data: AdData) {
        // Forwards to the stored MDAdData only while isRendered is false.
        if (!isRendered) {
            adData?.showIn(container)
        }
    }

    override fun loadAd(container: AdContainer, data: AdData) {
        // GMSplashAd needs an Activity, so any other data type or context goes straight to the
        // image fallback.
        if (data !is MDAdData || container.context !is Activity) {
            renderSplash(container, data)
            return
        }
        adData = data
        val ad = GMSplashAd(container.context as Activity, data.slotId)
        ad.setAdSplashListener(SplashAdListener(data, ad, this, container))
        // The slot is built and the load started inside the block passed to splashLoader.request,
        // so when it runs is up to SplashLoader.
        splashLoader.request {
            val slot = GMAdSlotSplash.Builder()
                .setImageAdSize(width, height)
                .setSplashPreLoad(true)
                .setTimeOut(3000)
                .setSplashButtonType(1)
                .setDownloadType(1)
                .build()
            AdTracker.track(AdStorage.context, "bu_splash", "头条聚合开始请求_${data.id}")
            // Marked as loading before the request; SplashLoadCallback later sets the state to
            // true, or renderSplash sets it to false.
            AdUtils.markLoading(data)
            ad.loadAd(slot, SplashLoadCallback(data, ad, this, container))
        }
    }

    // Falls back to the ad's own image when the mediation splash can't be shown
    internal fun renderSplash(container: AdContainer, data: AdData) {
        if (container.context.isInvalidContext()) {
            return
        }
        AdTracker.track(AdStorage.context, "bu_splash", "头条聚合开屏view创建失败_${data.id}")
        // Records the load as failed before any fallback is attempted.
        AdUtils.setLoadState(data, false)
        // A set fallbackAction replaces the image fallback entirely, and nothing below it runs.
        fallbackAction?.let {
            it.invoke()
            return
        }
        container.context?.takeIf {
            !it.isInvalidContext()
        } ?: return
        // Clears anything the mediated ad already placed in the container.
        container.removeAllViews()
        (data as? MDAdData)?.setSplashShown(false)

        // With a null or empty image URL, the id is reported when the container is an
        // AdErrorReporter, and the container is left empty.
        data.imageUrl
            .takeIf {
                !it.isNullOrEmpty()
            }
            ?: run {
                (container as? AdErrorReporter)?.report(arrayOf(data.id), null, null)
                return
            }

        isRendered = false
        // inflate with a non-null root attaches the layout and returns the container itself, so
        // the lookups below search the container.
        val layout = LayoutInflater.from(container.context).inflate(R.layout.mediation_splash_view, container)
        val wrapper = layout.findViewById<AdImageWrapperView>(R.id.image_wrapper)
        val image = layout.findViewById<ImageView>(R.id.splash_image)
        wrapper.bind(3, data)
        // Loads at high priority with the memory cache skipped, showing a 10%-size thumbnail
        // before the full image.
        val request = Glide.with(layout.context).load(data.imageUrl)
        request.priority(Priority.HIGH)
        request.skipMemoryCache(true)
        request.diskCacheStrategy(DiskCacheStrategy.SOURCE)
        request.thumbnail(0.1f)
        request.into(image)
        data.bindContainer(container)
        // The fallback reports onShown here; the mediated path reports it from
        // SplashAdListener.onAdShow.
        container.stateListener?.onShown(data)
    }

    override fun release() {
        super.release()
        // The loader is reset after the base release runs.
        splashLoader.reset()
    }

    private val splashLoader = SplashLoader()
}
