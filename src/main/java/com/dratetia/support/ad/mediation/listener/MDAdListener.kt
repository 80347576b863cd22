/*
 * Events of one mediation ad, with an error code on failure.
 */
package com.dratetia.support.ad.mediation.listener

interface MDAdListener {
    fun onLoaded()

    fun onClick()

    fun onClose()

    fun onError(code: Int, message: String?)

    fun onShow()
}
