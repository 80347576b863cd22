package com.dratetia.support.ad.view.adapter

import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdContainer

/**
 * Loads and shows one kind of ad in an AdContainer.
 */
abstract class AdAdapter {
    /** Whether the network's own view is in the container. */
    var isRendered = false
        protected set

    /** When set, replaces the adapter's own fallback when the ad can't be shown. */
    var fallbackAction: (() -> Unit)? = null

    abstract val layoutId: Int

    abstract fun accepts(data: AdData): Boolean

    abstract fun prepare(container: AdContainer, data: AdData)

    abstract fun loadAd(container: AdContainer, data: AdData)

    abstract fun showAd(container: AdContainer, data: AdData)

    open fun release() {
        isRendered = false
        fallbackAction = null
    }
}
