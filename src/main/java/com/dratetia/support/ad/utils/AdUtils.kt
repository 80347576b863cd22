/*
 * Sets an AdData's load state: null while loading, then true or false.
 */
package com.dratetia.support.ad.utils

import com.dratetia.support.ad.data.AdData

object AdUtils {
    fun markLoading(data: AdData) {
        data.loadState = null
    }

    fun setLoadState(data: AdData, loaded: Boolean) {
        data.loadState = loaded
    }
}
