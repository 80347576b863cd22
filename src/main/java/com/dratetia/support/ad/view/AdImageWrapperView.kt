package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dratetia.support.ad.data.AdData

/**
 * Holds an ad's own image and remembers which ad, and in which kind of slot, it shows.
 */
class AdImageWrapperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var adType = 0
        private set
    var adData: AdData? = null
        private set

    fun bind(type: Int, data: AdData) {
        adType = type
        adData = data
    }
}
