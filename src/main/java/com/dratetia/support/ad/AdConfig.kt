/*
 * Pairs the host's Application with its registered ads, empty by default.
 */
package com.dratetia.support.ad

import android.app.Application
import com.dratetia.support.ad.data.AdData

class AdConfig(val application: Application, val ads: List<AdData> = emptyList())
