/*
 * Events of one full-screen video ad, from load or error through show, click, completion, skip and
 * close.
 */
package com.dratetia.support.ad.pangolin.listener

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

interface PangolinFullScreenListener {
    fun onLoaded(ttFullScreenVideoAd: TTFullScreenVideoAd)

    fun onError(code: Int, message: String?)

    fun onShow()

    fun onClick()

    fun onClose()

    fun onVideoComplete()

    fun onSkippedVideo()
}
