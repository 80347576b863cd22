/*
 * Hears a load's outcome: no ad, a failure, or the found ads.
 */
package com.dratetia.support.ad.load

import com.dratetia.support.ad.data.AdData

interface AdLoadListener {
    fun onNoAd()

    fun onFailure(adIds: Array<String>, message: String?, throwable: Throwable?)

    fun onSuccess(ads: List<AdData>)
}
