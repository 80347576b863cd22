package com.wellenex.skin.config

import java.util.concurrent.ConcurrentHashMap

/**
 * The values the host's remote config hands in.
 */
object RemoteConfig {
    private val values = ConcurrentHashMap<String, String>()

    fun put(key: String, value: String) {
        values[key] = value
    }

    fun get(key: String): String? = values[key]
}
