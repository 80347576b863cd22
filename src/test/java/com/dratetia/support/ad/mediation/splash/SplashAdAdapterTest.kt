/*
 * Checks SplashAdAdapter on a mediation splash: a normal load and show, the fallback to the ad's
 * own image when loading or showing fails, error reporting when there is no image, and one request
 * per adapter until release(). A container that also implements AdErrorReporter captures the
 * reported ids. A SplashStateListener on the container records ready, shown and clicked events.
 * Time-dependent behaviour is driven by advancing Robolectric's main looper clock.
 */
package com.dratetia.support.ad.mediation.splash

import android.app.Activity
import android.os.Looper
import android.widget.ImageView
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.mediation.R
import com.dratetia.support.ad.mediation.data.MDAdData
import com.dratetia.support.ad.report.AdErrorReporter
import com.dratetia.support.ad.view.AdContainer
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.SplashStateListener
import com.dratetia.support.setUpHost
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashAdAdapterTest {
    private val events = mutableListOf<String>()
    private var skipped = 0
    private lateinit var activity: Activity
    private lateinit var container: AdContainer
    /**
     * The 1080 by 1920 size is passed to the adapter, and the last argument counts each time the
     * adapter ends the splash.
     */
    private val adapter = SplashAdAdapter(1080, 1920) { skipped++ }

    /**
     * Implementing AdErrorReporter on the container gives the adapter somewhere to report
     * failures, which the no-image test reads back.
     */
    private class ReportingContainer(activity: Activity) : AdContainer(activity), AdErrorReporter {
        var reported: Array<String>? = null

        override fun report(adIds: Array<String>, message: String?, throwable: Throwable?) {
            reported = adIds
        }
    }

    @Before
    fun setUp() {
        setUpHost()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = ReportingContainer(activity)
        container.stateListener = object : SplashStateListener {
            override fun onSplashReady() {
                events += "ready"
            }

            override fun onShown(data: AdData) {
                events += "shown ${data.id}"
            }

            override fun onClicked(data: AdData) {
                events += "clicked ${data.id}"
            }
        }
    }

    @Test
    fun showsALoadedMediationSplashInTheContainer() {
        // A non-empty slot id is what makes this load succeed; the later tests use an empty slot
        // to force a failure.
        val data = MDAdData("splash", "slot-1", null)
        assertTrue(adapter.accepts(data))
        adapter.loadAd(container, data)

        assertEquals(listOf("ready", "shown splash"), events)
        assertEquals(1, container.childCount)
        // loadState is true after a successful load and false after the fallback, so it tells the
        // two paths apart.
        assertEquals(true, data.loadState)
        assertTrue(data.isSplashShown)

        // The splash ends on its own a few seconds after it is shown.
        assertEquals(0, skipped)
        // The clock is fake, so advancing the main looper by five seconds runs the splash's own
        // end timer without waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(1, skipped)
    }

    @Test
    fun fallsBackToTheAdsImageWhenTheSplashFailsToLoad() {
        // The image URI points into the cache dir. Only the view tree is checked here, so the file
        // does not have to exist.
        val data = MDAdData("splash", "", File(activity.cacheDir, "splash.png").toURI().toString())
        adapter.loadAd(container, data)

        val wrapper = container.findViewById<AdImageWrapperView>(R.id.image_wrapper)
        assertNotNull(wrapper)
        assertSame(data, wrapper.adData)
        assertNotNull(wrapper.findViewById<ImageView>(R.id.splash_image))
        assertEquals(listOf("shown splash"), events)
        // The fallback still reports "shown" but never "ready".
        assertEquals(false, data.loadState)

        // A click on the container, not on the image view, is what reaches onClicked.
        container.performClick()
        assertEquals("clicked splash", events.last())
    }

    @Test
    fun drawsNothingAndReportsTheIdWithoutAnImage() {
        // With an empty slot and no image, nothing is added to the container and no state event
        // fires.
        val data = MDAdData("splash", "", null)
        adapter.loadAd(container, data)

        assertEquals(0, container.childCount)
        assertTrue(events.isEmpty())
        // The failure is reported with the ad's id as the only entry.
        assertArrayEquals(arrayOf("splash"), (container as ReportingContainer).reported)
    }

    @Test
    fun aShowFailureAlsoFallsBackAndSkipEndsTheSplash() {
        val data = MDAdData("splash", "slot-1", "file:///splash.png")
        // The listener is built by hand so onAdShowFail can be called directly, without a load
        // that would have to fail at show time.
        val listener = SplashAdListener(data, GMSplashAd(activity, "slot-1"), adapter, container)
        listener.onAdShowFail(AdError(1, "no view"))
        assertNotNull(container.findViewById(R.id.image_wrapper))

        // A skip goes through the adapter's end callback, the same one the timer uses.
        listener.onAdSkip()
        assertEquals(1, skipped)
    }

    /**
     * The second loadAd on the same adapter adds no "ready", showing that a request already made
     * blocks a new one.
     */
    @Test
    fun sendsOneRequestUntilReleased() {
        adapter.loadAd(container, MDAdData("splash", "slot-1", null))
        adapter.loadAd(container, MDAdData("splash", "slot-1", null))
        assertEquals(1, events.count { it == "ready" })

        // After release(), the next load sends a request again, so "ready" is counted twice.
        adapter.release()
        adapter.loadAd(container, MDAdData("splash", "slot-1", null))
        assertEquals(2, events.count { it == "ready" })
        // A plain AdData is not accepted; only the mediation data type passes accepts().
        assertFalse(adapter.accepts(AdData("plain", "x", null)))
    }
}
