package com.dratetia.support.ad.view

import android.content.Context
import android.view.View

/**
 * The view an ad's show and click reports are made against.
 */
class AdTrackView(context: Context) : View(context)
