package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The view an ad is shown in; stateListener hears when it is shown and clicked.
 */
open class AdContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var stateListener: AdStateListener? = null
}
