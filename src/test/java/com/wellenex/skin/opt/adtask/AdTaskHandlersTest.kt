package com.wellenex.skin.opt.adtask

import com.dratetia.support.ad.db.AdDatabase
import com.dratetia.support.ad.model.AdInfo
import com.dratetia.support.ad.tracking.AdControl
import com.dratetia.support.installApp
import com.dratetia.support.setUpHost
import com.dratetia.support.waitFor
import com.dratetia.support.network.ServiceFactory
import com.wellenex.skin.SkinManager
import com.wellenex.skin.TaskServerRule
import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.AdStatusResult
import com.wellenex.skin.model.CanCreateResult
import com.wellenex.skin.model.DataResponse
import com.wellenex.skin.model.TaskInfo
import com.wellenex.skin.model.TaskList
import com.wellenex.skin.model.TaskStatusList
import com.wellenex.skin.model.UnFinshModel
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import com.wellenex.skin.opt.state.OperateState
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class AdTaskHandlersTest {
    @get:Rule
    val server = TaskServerRule()

    @Before
    fun setUp() {
        setUpHost()
        SkinManager.init(RuntimeEnvironment.getApplication())
        AdControl.INSTANCE.setEnabled(true, 3600)
        server.answers["status"] = """{"code":0,"msg":"ok"}"""
    }

    private fun task(id: String, state: OperateState, pkg: String? = "com.acme.game", path: String? = null) =
        AdStatusInfo(id, state, pkg, "Game", "icon", null, null, path, "100", "50", null)

    private fun serverTask(id: String, status: String) = UnFinshModel(id, status, "120", "60", "", "3600")

    private fun reportedError(id: String) = server.fieldsOf("status").any { it["id"] == id && it["status"] == "6" }

    @Test
    fun syncInProgressTasksKeepsTheTasksThatCheckOutAndReportsTheRest() {
        val apk = File(RuntimeEnvironment.getApplication().filesDir, "game.apk").apply { writeText("apk") }
        AdTaskDao.insert(task("1", OperateState.DOWNLOAD_END, path = apk.path))
        AdTaskDao.insert(task("2", OperateState.PREPA_DOWNLOAD))
        AdTaskDao.insert(task("5", OperateState.PREPA_DOWNLOAD))
        var result: TaskList? = null
        // Task 5's blank status can't be read; it is skipped and the rest still come back.
        SyncInProgressTasksLambda { result = it }(
            TaskStatusList(
                listOf(serverTask("1", "1"), serverTask("5", ""), serverTask("2", "1"), serverTask("3", "2"),
                    serverTask("4", "0"))
            )
        )
        waitFor("synced list") { result != null }

        assertEquals(listOf("1"), result!!.list.map { it.id })
        assertEquals(OperateState.DOWNLOAD_END.code, result!!.list[0].status)
        assertEquals("120", result!!.list[0].reward)
        waitFor("rejected and unknown tasks reported") { reportedError("2") && reportedError("3") }
        waitFor("task recovered from the server") { AdTaskDao.findByTaskId("4")?.state == OperateState.PREPA_DOWNLOAD }
        waitFor("server rewards stored") { AdTaskDao.findByTaskId("1")!!.reward == "120" }
    }

    @Test
    fun taskStateChecksTheServersStatusOrFallsBackToTheLocalRecord() {
        installApp("com.acme.game")
        AdTaskDao.insert(task("1", OperateState.INSTALL_END))
        var opened: TaskInfo? = null
        TaskStateCallback({ opened = it }, "1")(TaskStatusList(listOf(serverTask("1", "3"))))
        assertEquals(OperateState.OPEN_END.code, opened!!.status)
        assertEquals("120", opened!!.reward)
        waitFor("stored") { AdTaskDao.findByTaskId("1")!!.state == OperateState.OPEN_END }

        AdTaskDao.insert(task("2", OperateState.PREPA_DOWNLOAD))
        var local: TaskInfo? = null
        TaskStateCallback({ local = it }, "2")(TaskStatusList(null))
        assertEquals(OperateState.PREPA_DOWNLOAD.code, local!!.status)
        assertEquals("100", local!!.reward)

        var empty: TaskInfo? = null
        TaskStateCallback({ empty = it }, "2")(TaskStatusList(emptyList()))
        assertEquals(OperateState.PREPA_DOWNLOAD.code, empty!!.status)

        var missing: TaskInfo? = local
        TaskStateCallback({ missing = it }, "3")(TaskStatusList(null))
        assertNull(missing)
        waitFor("missing task reported") { reportedError("3") }
    }

    @Test
    fun adConfigCreatesATaskFromARecordedAd() {
        var none: TaskInfo? = TaskInfo("", "", null, null, null, null, null)
        AdConfigLambda { none = it }(0)
        assertNull(none)

        AdDatabase.INSTANCE.insert(
            AdInfo("Acme", "Game", "com.acme.game", null, "1.0", null, "http://apps/game.apk", "4", "ks", "",
                System.currentTimeMillis().toString(), "full")
        )
        server.answers["create"] = """{"code":0,"data":{"taskId":9,"reward":100,"nextReward":50,"status":0}}"""
        var created: TaskInfo? = null
        AdConfigLambda { created = it }(1)
        waitFor("created task") { created != null }
        assertEquals("9", created!!.id)
        val fields = server.fieldsOf("create").single()
        assertEquals("com.acme.game", fields["adBundle"])
        assertEquals("ks", fields["adType"])
        assertEquals("2", fields["taskType"])
        waitFor("stored task") { AdTaskDao.findByTaskId("9") != null }
    }

    @Test
    fun checkTaskStatusMovesOpenedAndRetainedTasksOnlyWhileTheAppIsInstalled() = runBlocking {
        val notInstalled = AdTaskStatusHandler.checkTaskStatus(task("1", OperateState.INSTALL_END), "3")
        assertEquals(AdStatusResult(false, OperateState.TASK_ERROR_END), notInstalled)
        waitFor("error report") { reportedError("1") }

        installApp("com.acme.game")
        assertEquals(
            AdStatusResult(true, OperateState.OPEN_END),
            AdTaskStatusHandler.checkTaskStatus(task("1", OperateState.INSTALL_END), "3")
        )
        assertEquals(
            AdStatusResult(true, OperateState.RETENTION_END),
            AdTaskStatusHandler.checkTaskStatus(task("2", OperateState.OPEN_END), "4")
        )
        assertEquals(
            AdStatusResult(false, OperateState.TASK_ERROR_END),
            AdTaskStatusHandler.checkTaskStatus(task("3", OperateState.OPEN_END, pkg = "com.other"), "4")
        )
        val ended = GlobalScope.async { AdTaskStatusHandler.checkTaskStatus(task("4", OperateState.OPEN_END), "5") }
        waitFor("answer to a status past 4") { ended.isCompleted }
        assertEquals(AdStatusResult(false, OperateState.TASK_ERROR_END), ended.await())
    }

    private interface CanCreateApi {
        @GET("adtask/pkg/cancreate")
        fun canCreate(): Call<DataResponse<CanCreateResult>>
    }

    private fun canCreate(answer: String?): Int? {
        if (answer == null) server.answers.remove("cancreate") else server.answers["cancreate"] = answer
        var result: Int? = null
        ServiceFactory.create(CanCreateApi::class.java).canCreate().enqueue(CanCreateCallback { result = it })
        waitFor("can-create answer") { result != null }
        return result
    }

    @Test
    fun canCreateGivesTheServersAnswerOrZeroAndUpdateLocalDbStoresACopy() = runBlocking {
        assertEquals(2, canCreate("""{"code":0,"data":{"canCreate":2}}"""))
        assertEquals(0, canCreate("""{"code":30001,"data":{"canCreate":2}}"""))
        assertEquals(0, canCreate(null))

        updateLocalDb(task("5", OperateState.DOWNLOAD_ING).apply { msg = "not stored" })
        assertEquals(OperateState.DOWNLOAD_ING, AdTaskDao.findByTaskId("5")!!.state)
    }
}
