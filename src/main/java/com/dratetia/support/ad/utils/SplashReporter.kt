/*
 * Logs splash events through AdTracker. Clicks are logged as "adId_extra" against AdStorage's
 * context, with a null extra showing as "null". Exposures are logged as the extra alone, empty
 * when null, against the container's context.
 */
package com.dratetia.support.ad.utils

import com.dratetia.support.ad.AdStorage
import com.dratetia.support.ad.track.AdTracker
import com.dratetia.support.ad.view.AdContainer

/**
 * Reports splash clicks and exposures with their extra values.
 */
object SplashReporter {
    fun reportClick(adId: String, extra: String?) {
        AdTracker.track(AdStorage.context, "splash_click", "${adId}_$extra")
    }

    fun reportExpose(container: AdContainer, extra: String?) {
        AdTracker.track(container.context, "splash_expose", extra.orEmpty())
    }
}
