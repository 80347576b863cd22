package com.dratetia.support

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import com.dratetia.support.ad.AdConfig
import com.dratetia.support.ad.AdStorage
import com.dratetia.support.ad.data.AdData
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Hands the library the test's application, as a host would at start-up. */
fun setUpHost(ads: List<AdData> = emptyList()) {
    AdStorage.config = AdConfig(RuntimeEnvironment.getApplication(), ads)
}

/** Makes the package launchable, which is what "installed" means to the library. */
fun installApp(pkg: String) {
    val info = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply {
            packageName = pkg
            name = "$pkg.Main"
        }
    }
    val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg)
    shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(launcher, info)
}

/** Runs the main looper until the condition holds (Robolectric's clock is fake: count tries). */
fun waitFor(what: String = "condition", condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}
