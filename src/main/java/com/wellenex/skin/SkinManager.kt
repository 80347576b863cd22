package com.wellenex.skin

import android.content.Context

/**
 * What the host hands in at start-up for the ad tasks.
 */
object SkinManager {
    private lateinit var appContext: Context
    private var skinConfig: SkinConfig? = null

    fun init(context: Context, config: SkinConfig? = null) {
        appContext = context.applicationContext
        skinConfig = config
    }

    fun getContext(): Context = appContext

    fun getConfig(): SkinConfig? = skinConfig
}

/**
 * @param smdidProvider gives the device id sent with a task request
 */
class SkinConfig(private val smdidProvider: (() -> String?)? = null) {
    fun getSmdidProvider(): (() -> String?)? = smdidProvider
}
