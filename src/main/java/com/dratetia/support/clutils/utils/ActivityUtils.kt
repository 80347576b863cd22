/*
 * Treats an activity as gone once it is finishing or destroyed.
 */
package com.dratetia.support.clutils.utils

import android.app.Activity

object ActivityUtils {
    fun isActivityDestroyed(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed
}
