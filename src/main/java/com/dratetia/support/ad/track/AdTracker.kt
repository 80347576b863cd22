package com.dratetia.support.ad.track

import android.content.Context
import android.util.Log

/**
 * Records an ad event with its value in the app's log.
 */
object AdTracker {
    fun track(context: Context, event: String, value: String) {
        Log.i("AdTracker", "${context.packageName} $event $value")
    }
}
