/*
 * Checks that AdEventRecorder records the advertised app of a reward video ad into AdControl's
 * cached list, and only when recording should happen. Each ad is a TTRewardVideoAd built from a
 * map of the fields the recorder reads. Storage runs on a worker thread, so positive cases poll
 * with waitFor while negative ones sleep and then check that the list stayed empty. Recording is
 * enabled in setUp with a one-hour interval, and single tests change it.
 */
package com.dratetia.support.ad.tracking

import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dratetia.support.installApp
import com.dratetia.support.setUpHost
import com.dratetia.support.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdRecordingTest {
    private val recorder = AdEventRecorder.instance
    private val control = AdControl.INSTANCE

    /**
     * Every field comes from the map, so each negative case changes just the company, the package
     * or the call's other arguments.
     */
    private fun ad(company: String, pkg: String) = TTRewardVideoAd(
        mapOf(
            "company" to company, "app_name" to "Game", "package_name" to pkg,
            "icon_url" to "http://icons/game.png", "app_version" to "1.0", "description" to "a game",
            "download_url" to "http://apps/game.apk"
        )
    )

    /** recordAd stores on a worker thread: give it the time to (wrongly) store a row. */
    private fun recordAndSettle(ad: TTRewardVideoAd, source: String = "ad_reward") {
        // Event 4 is the value every recording case here uses; the test for event 3 expects
        // nothing to be stored.
        recorder.recordAd(4, ad, source, "tt", "id")
        Thread.sleep(200)
    }

    @Before
    fun setUp() {
        setUpHost()
        // One hour keeps records from expiring while a test runs.
        control.setEnabled(true, 3600)
    }

    @Test
    fun recordsAnAdvertisedAppThatIsNotInstalled() {
        recorder.recordAd(4, ad("Acme", "com.acme.game"), "ad_reward", "tt", "id")
        waitFor("recorded ad") { control.cachedAds.isNotEmpty() }

        val stored = control.cachedAds.single()
        assertEquals("com.acme.game", stored.adBundle)
        assertEquals("Acme", stored.adCompany)
        assertEquals("http://apps/game.apk", stored.adDownloadUrl)
        assertEquals("tt", stored.adSourceType)
        assertEquals("id", stored.adId)
        // A recorded bundle and its source type become allowed, and a source type that was never
        // recorded is not.
        assertTrue(control.isBundleAllowed("com.acme.game"))
        assertTrue(control.isSourceTypeAllowed("tt"))
        assertFalse(control.isSourceTypeAllowed("gdt"))
    }

    @Test
    fun skipsWhatMustNotBeRecorded() {
        installApp("com.acme.installed")
        // An installed package, an empty company, an empty package, an unrecognized source and
        // event 3 are each skipped. Then, with recording turned off, even a valid ad is skipped.
        recordAndSettle(ad("Acme", "com.acme.installed"))
        recordAndSettle(ad("", "com.acme.nocompany"))
        recordAndSettle(ad("Acme", ""))
        recordAndSettle(ad("Acme", "com.acme.other"), source = "ad_unknown")
        // This call does not settle on its own; the settles that follow give it time before the
        // final check.
        recorder.recordAd(3, ad("Acme", "com.acme.event3"), "ad_reward", "tt", "id")
        control.setEnabled(false, 3600)
        recordAndSettle(ad("Acme", "com.acme.off"))
        assertTrue(control.cachedAds.isEmpty())
    }

    @Test
    fun dropsRecordsOlderThanTheInterval() {
        // A one-second interval lets the record expire within the test.
        control.setEnabled(true, 1)
        recorder.recordAd(4, ad("Acme", "com.acme.old"), "ad_full", "tt", "id")
        waitFor("recorded ad") { control.cachedAds.size == 1 }

        // Sleeping just over the interval makes the stored record count as expired when cachedAds
        // is read, and its bundle no longer allowed.
        Thread.sleep(1100)
        assertTrue(control.cachedAds.isEmpty())
        assertFalse(control.isBundleAllowed("com.acme.old"))
    }

    @Test
    fun updatesTheSavePathOfARecordedApp() {
        recorder.recordAd(4, ad("Acme", "com.acme.game"), "ad_splash", "tt", "id")
        waitFor("recorded ad") { control.cachedAds.isNotEmpty() }
        // The save path is matched by package name on an already recorded ad, and is written
        // asynchronously as well.
        recorder.updateSavePath("com.acme.game", "/sdcard/game.apk")
        waitFor("save path") { control.cachedAds.single().savePath == "/sdcard/game.apk" }
    }
}
