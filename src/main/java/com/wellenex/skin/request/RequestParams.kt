package com.wellenex.skin.request

import android.content.Context
import android.os.Build

/**
 * The parameters of one request; null values are left out.
 */
class RequestParams(private val context: Context) {
    private val params = LinkedHashMap<String, String>()

    /** The app and system that every task request names. */
    fun addBaseParams() {
        put("pkg", context.packageName)
        put("os", "android")
        put("osVersion", Build.VERSION.SDK_INT)
    }

    /** The request's time in seconds. */
    fun setTime(time: Long) {
        put("time", time)
    }

    fun put(key: String, value: Any?) {
        if (value != null) params[key] = value.toString()
    }

    fun putString(key: String, value: String?) {
        put(key, value)
    }

    fun build(): Map<String, String> = LinkedHashMap(params)
}
