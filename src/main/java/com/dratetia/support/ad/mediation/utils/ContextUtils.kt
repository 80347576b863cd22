package com.dratetia.support.ad.mediation.utils

import android.app.Activity
import android.content.Context
import com.dratetia.support.clutils.utils.ActivityUtils

/**
 * A context that is gone, or an Activity that is finishing or destroyed, can't show an ad.
 */
fun Context?.isInvalidContext(): Boolean =
    this == null || (this is Activity && ActivityUtils.isActivityDestroyed(this))
