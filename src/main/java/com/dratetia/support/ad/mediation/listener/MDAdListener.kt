package com.dratetia.support.ad.mediation.listener

interface MDAdListener {
    fun onLoaded()

    fun onClick()

    fun onClose()

    fun onError(code: Int, s: String?)

    fun onShow()
}
