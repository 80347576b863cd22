/*
 * Hears an ad being shown or clicked; bindContainer calls onClicked.
 */
package com.dratetia.support.ad.view

import com.dratetia.support.ad.data.AdData

interface AdStateListener {
    fun onShown(data: AdData)

    fun onClicked(data: AdData)
}
