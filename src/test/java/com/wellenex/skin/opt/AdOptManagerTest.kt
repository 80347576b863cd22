/*
 * Drives AdOptManager end to end against TaskServerRule, with tasks stored through AdTaskDao and
 * recorded ads put straight into AdDatabase. The tests cover the remote config read by init, task
 * creation and lookup, and each runTask path. Those paths are downloading a recorded ad's app,
 * installing a downloaded apk, opening an installed app and claiming retention, and falling back
 * to a reward video whose SDK download is followed. Progress is checked through the server's
 * recorded "status" and "report" fields, the stored task state, the steps passed to runTask's
 * callback, and the activities the test activity starts. Server status codes follow
 * TaskReporter.mapStatus, for example DOWNLOAD_END is "1" and TASK_ERROR_END is "6".
 */
package com.wellenex.skin.opt

import android.content.Intent
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dratetia.support.ad.db.AdDatabase
import com.dratetia.support.ad.model.AdInfo
import com.dratetia.support.ad.tracking.AdControl
import com.dratetia.support.installApp
import com.dratetia.support.setUpHost
import com.dratetia.support.waitFor
import com.wellenex.skin.SkinManager
import com.wellenex.skin.TaskServerRule
import com.wellenex.skin.config.RemoteConfig
import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.TaskInfo
import com.wellenex.skin.model.TaskList
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import com.wellenex.skin.opt.state.OperateState
import com.wellenex.skin.videocache.RewardVideoCache
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AdOptManagerTest {
    @get:Rule
    val server = TaskServerRule()

    private lateinit var controller: ActivityController<FragmentActivity>
    private lateinit var manager: AdOptManager
    private val steps = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        // The host and SkinManager are set up before anything touches AdTaskDao or AdControl,
        // because both read their context from them.
        setUpHost()
        SkinManager.init(RuntimeEnvironment.getApplication())
        AdControl.INSTANCE.setEnabled(true, 3600)
        controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        manager = AdOptManager(controller.get())
        // Every test gets "status" and "report" answers with code 0, so state reports succeed
        // unless a test clears them.
        server.answers["status"] = """{"code":0,"msg":"ok"}"""
        server.answers["report"] = """{"code":0,"msg":"ok"}"""
    }

    /**
     * Reward "100" and retention reward "50" fill the rest of the row; the state, package and
     * manual path vary per test.
     */
    private fun storeTask(id: String, state: OperateState, pkg: String? = null, path: String? = null) =
        AdStatusInfo(id, state, pkg, "Game", null, null, null, path, "100", "50", null).also {
            AdTaskDao.insert(it)
        }

    /**
     * The timestamp is in milliseconds, moved back by ageSeconds. For example, 200 puts it 200 000
     * ms in the past, beyond a 120-second timeout.
     */
    private fun recordAd(pkg: String, url: String, ageSeconds: Long = 0) = AdDatabase.INSTANCE.insert(
        AdInfo("Acme", "Game", pkg, null, "1.0", null, url, "4", "tt", "",
            (System.currentTimeMillis() - ageSeconds * 1000).toString(), "full")
    )

    private fun recordedBundles() = AdControl.INSTANCE.cachedAds.map { it.adBundle }.sorted()

    private fun stateOf(id: String) = AdTaskDao.findByTaskId(id)?.state

    /**
     * Each step's status string is collected, so the tests can check the order of state codes the
     * manager reports.
     */
    private fun run(id: String) = manager.runTask(id) { steps += it.status }

    /**
     * "0" turns recording off, and an empty value leaves it on. With a 120-second timeout the
     * 200-second-old record is dropped. With the timeout "soon", which is not a number, the same
     * record stays in the list.
     */
    @Test
    fun initTurnsRecordingOnOrOffAndRecordsLiveForTheRemoteTimeout() {
        RemoteConfig.put("ad_record_enable", "0")
        AdOptManager.init()
        assertFalse(AdControl.INSTANCE.isEnabled)

        RemoteConfig.put("ad_record_enable", "")
        RemoteConfig.put("ad_record_time_out", "120")
        AdOptManager.init()
        assertTrue(AdControl.INSTANCE.isEnabled)
        recordAd("com.acme.old", "", ageSeconds = 200)
        recordAd("com.acme.new", "")
        assertEquals(listOf("com.acme.new"), recordedBundles())

        RemoteConfig.put("ad_record_time_out", "soon")
        AdOptManager.init()
        recordAd("com.acme.old", "", ageSeconds = 200)
        assertEquals(listOf("com.acme.new", "com.acme.old"), recordedBundles())
    }

    @Test
    fun observeAllTasksCreatesATaskAndStoresItAsPrepared() {
        // "config" returns data 1 and "create" returns a task with id 7 and status 0, which is
        // stored as PREPA_DOWNLOAD.
        server.answers["config"] = """{"code":0,"data":1}"""
        server.answers["create"] = """{"code":0,"data":{"taskId":7,"reward":100,"nextReward":50,"status":0}}"""
        var task: TaskInfo? = null
        manager.observeAllTasks { task = it }
        waitFor("created task") { task != null }
        assertEquals("7", task!!.id)
        assertEquals("0", task!!.status)
        assertEquals("100", task!!.reward)
        waitFor("stored task") { stateOf("7") == OperateState.PREPA_DOWNLOAD }

        // With no answers every call gets a 404, and the callback must still run, with null.
        server.answers.clear()
        var answered = false
        manager.observeAllTasks {
            task = it
            answered = true
        }
        waitFor("failed creation") { answered }
        assertNull(task)
    }

    @Test
    fun observeTaskListAndOneTask() {
        server.answers["task"] = """{"code":0,"data":{"taskInfo":{"list":[{"id":"7","status":"1","reward":"100"}]}}}"""
        var list: TaskList? = null
        manager.observeTaskList { list = it }
        waitFor("task list") { list != null }
        assertEquals(listOf("7"), list!!.list.map { it.id })

        // Starting from a non-null value shows that observeTask calls back with null right away
        // for an id that is not stored.
        var unknown: TaskInfo? = TaskInfo("", "", null, null, null, null, null)
        manager.observeTask("99", false) { unknown = it }
        assertNull(unknown)
        // The unknown id is still reported to the server, with status "6", TASK_ERROR_END.
        waitFor("error report") { server.fieldsOf("status").any { it["id"] == "99" && it["status"] == "6" } }

        storeTask("8", OperateState.PREPA_DOWNLOAD)
        recordAd("com.acme.game", server.url("/game.apk"))
        server.answers["create"] = """{"code":0,"data":{"taskId":8,"reward":100,"nextReward":50,"status":0}}"""
        server.calls.clear()
        var task: TaskInfo? = null
        manager.observeTask("8", true) { task = it }
        waitFor("create request") { task != null }
        assertEquals("8", task!!.id)
        // Only the first appearance of each call is kept, so this checks that the task list is
        // fetched before the task is created.
        assertEquals(listOf("task", "create"), server.calls.map { it.first }.filter { it == "task" || it == "create" }.distinct())
    }

    @Test
    fun runTaskDownloadsTheRecordedAdsApp() {
        storeTask("7", OperateState.PREPA_DOWNLOAD)
        recordAd("com.acme.game", server.url("/game.apk"))
        // 20 000 bytes are served as game.apk, and the stored manual path must point at a file of
        // exactly that length.
        server.files["game.apk"] = ByteArray(20_000) { it.toByte() }
        run("7")
        // Status "1" is DOWNLOAD_END on the server's side.
        waitFor("download end reported") { server.fieldsOf("status").any { it["id"] == "7" && it["status"] == "1" } }

        // The report for a task served from a recorded ad carries taskType "2"; the reward video
        // path below sends "1".
        assertEquals("2", server.fieldsOf("report").single()["taskType"])
        assertTrue(steps.isNotEmpty())
        waitFor("stored path") { AdTaskDao.findByTaskId("7")?.manualPath != null }
        val stored = AdTaskDao.findByTaskId("7")!!
        assertEquals("com.acme.game", stored.packageName)
        assertEquals(20_000L, File(stored.manualPath!!).length())
    }

    @Test
    fun runTaskInstallsADownloadedApp() {
        // The file only has to exist at the stored path; its contents are never parsed.
        val apk = File(RuntimeEnvironment.getApplication().filesDir, "game.apk").apply { writeText("apk") }
        storeTask("7", OperateState.DOWNLOAD_END, "com.acme.game", apk.path)
        run("7")
        var intent: Intent? = null
        // The install is seen as the next activity the test activity starts.
        waitFor("installer") { shadowOf(controller.get()).nextStartedActivity?.also { intent = it } != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals("application/vnd.android.package-archive", intent!!.type)
    }

    @Test
    fun runTaskOpensAnInstalledAppAndClaimsTheReward() {
        // installApp makes the package launchable, which is what lets the manager open it.
        installApp("com.acme.game")
        storeTask("7", OperateState.INSTALL_END, "com.acme.game")
        run("7")
        waitFor("app start") { shadowOf(controller.get()).nextStartedActivity?.`package` == "com.acme.game" }

        // The reward answer's status "4" maps to RETENTION_END, which must be both stored and
        // passed to the step callback.
        server.answers["reward"] = """{"code":0,"data":{"status":"4"}}"""
        storeTask("8", OperateState.OPEN_END, "com.acme.game")
        run("8")
        waitFor("retention") { stateOf("8") == OperateState.RETENTION_END }
        waitFor("retention step") { OperateState.RETENTION_END.code in steps }

        // A task id that is not stored ends with TASK_ERROR_END in the steps.
        run("99")
        waitFor("unknown task") { OperateState.TASK_ERROR_END.code in steps }
    }

    @Test
    fun runTaskWithoutARecordedAdPlaysARewardVideoAndFollowsItsDownload() {
        // With no recorded ad, the manager loads the reward video with this id from the remote
        // config.
        RemoteConfig.put("reward_video_id", "reward-1")
        storeTask("7", OperateState.PREPA_DOWNLOAD)
        run("7")
        // The cached video is private, so it is read through reflection to reach its download
        // listener later.
        val kept = RewardVideoCache::class.java.getDeclaredField("video").apply { isAccessible = true }
        var video: TTRewardVideoAd? = null
        waitFor("reward video") { (kept.get(RewardVideoCache) as TTRewardVideoAd?)?.also { video = it } != null }
        assertEquals("1", server.fieldsOf("report").single()["taskType"])

        // The stand-in's video plays through: shown, then closed with nothing downloaded.
        assertTrue(RewardVideoCache.show(controller.get()))
        // After the video closes with nothing downloaded, the task goes from PLAY_VIDEO back to
        // PREPA_DOWNLOAD in exactly that order.
        waitFor("back to prepared") { OperateState.PREPA_DOWNLOAD.code in steps }
        assertEquals(listOf(OperateState.PLAY_VIDEO.code, OperateState.PREPA_DOWNLOAD.code), steps)
        waitFor("stored prepared") { stateOf("7") == OperateState.PREPA_DOWNLOAD }

        // The SDK's download names a file that is gone, and the ad has no URL to fall back to.
        val gone = File(RuntimeEnvironment.getApplication().cacheDir, "gone.apk").path
        // The first event comes before any bytes; only the next one reports.
        video!!.downloadListener.onDownloadActive(0, 0, gone, "Game")
        video!!.downloadListener.onDownloadActive(100, 50, gone, "Game")
        waitFor("error end reported") { server.fieldsOf("status").any { it["id"] == "7" && it["status"] == "6" } }
        waitFor("error end") { stateOf("7") == OperateState.TASK_ERROR_END }
        // The path the SDK named is stored as sdkPath even though the task ended in error.
        assertEquals(gone, AdTaskDao.findByTaskId("7")!!.sdkPath)
    }
}
