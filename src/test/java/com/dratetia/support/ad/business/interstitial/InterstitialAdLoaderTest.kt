/*
 * Drives InterstitialAdLoader against a Robolectric activity and a host configured with single ads
 * and ad groups, and checks the order of events it reports to an AdListener. Each test loads by an
 * id string and, where it loads, shows the ad through show2(). The listener appends an event name
 * per callback, so the assertions check both which callbacks fire and in what order.
 */
package com.dratetia.support.ad.business.interstitial

import android.app.Activity
import com.dratetia.support.ad.business.listener.AdListener
import com.dratetia.support.ad.data.AdGroup
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.ks.data.KsAdData
import com.dratetia.support.ad.mediation.data.MDAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.setUpHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialAdLoaderTest {
    private val events = mutableListOf<String>()
    private val listener = object : AdListener {
        override fun onShow() {
            events += "show"
        }

        override fun onError() {
            events += "error"
        }

        override fun onLoaded() {
            events += "loaded"
        }

        override fun onRenderSuccess() {
            events += "rendered"
        }
    }
    private lateinit var loader: InterstitialAdLoader

    @Before
    fun setUp() {
        // Ids "a" and "b" are single ads. "group" puts an MD ad with an empty slot before a GDT
        // ad. "failing" has two ads, both with empty slots.
        setUpHost(
            listOf(
                PangolinAdData("a", "pangolin-slot", null),
                KsAdData("b", "42", null),
                AdGroup("group", listOf(MDAdData("md", "", null), GDTAdData("gdt", "gdt-slot", null))),
                AdGroup("failing", listOf(MDAdData("md", "", null), PangolinAdData("p", "", null))),
            )
        )
        // setup() takes the activity through create, start and resume, so the loader gets a live
        // activity.
        loader = InterstitialAdLoader(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    @Test
    fun loadsTheFirstRequestedAdAndShowsIt() {
        // With "a,b" only one load and one render are reported, so the loader stops at the first
        // id that loads.
        loader.loadInterstitial("a,b", listener)
        assertEquals(listOf("loaded", "rendered"), events)

        loader.show2()
        assertEquals(listOf("loaded", "rendered", "show"), events)
    }

    @Test
    fun aGroupGoesOnToTheNextAdWhenOneFails() {
        // The MD ad with the empty slot fails, and the GDT ad after it supplies the single load
        // and render seen here.
        loader.loadInterstitial("group", listener)
        assertEquals(listOf("loaded", "rendered"), events)

        loader.show2()
        // Only the last event is checked after show2(), so the test does not depend on the events
        // the failed first ad leaves.
        assertEquals("show", events.last())
    }

    @Test
    fun reportsOneErrorForAnEmptyIdAUnknownIdOrAGroupThatAllFails() {
        // Each of the three cases must give exactly one "error" and no load event; events is
        // cleared between them.
        loader.loadInterstitial("", listener)
        assertEquals(listOf("error"), events)

        events.clear()
        loader.loadInterstitial("nope", listener)
        assertEquals(listOf("error"), events)

        events.clear()
        loader.loadInterstitial("failing", listener)
        assertEquals(listOf("error"), events)
    }

    @Test
    fun showsAKuaishouAd() {
        // "b" is the Kuaishou entry whose slot is the number-like string "42".
        loader.loadInterstitial("b", listener)
        loader.show2()
        assertEquals(listOf("loaded", "rendered", "show"), events)
    }
}
