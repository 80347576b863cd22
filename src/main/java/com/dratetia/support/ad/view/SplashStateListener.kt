package com.dratetia.support.ad.view

/**
 * Also hears when a splash has loaded and is about to show.
 */
interface SplashStateListener : AdStateListener {
    fun onSplashReady()
}
