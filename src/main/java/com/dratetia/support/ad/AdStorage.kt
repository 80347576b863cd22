package com.dratetia.support.ad

import android.content.Context
import com.dratetia.support.ad.load.AdLoadListener
import com.dratetia.support.ad.load.AdLoadType

/**
 * What the host hands in at start-up: its application and the ads it registers.
 */
object AdStorage {
    lateinit var config: AdConfig

    val context: Context
        get() = config.application

    /**
     * Resolves the ids against the registered ads, in the order asked. The ads are already on
     * hand, so neither the type nor the cache flag changes the result.
     */
    fun loadAds(ids: Array<String>, listener: AdLoadListener, type: AdLoadType, useCache: Boolean) {
        val ads = ids.mapNotNull { id -> config.ads.firstOrNull { it.id == id } }
        if (ads.isEmpty()) {
            listener.onNoAd()
        } else {
            listener.onSuccess(ads)
        }
    }
}
