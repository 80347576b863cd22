package com.wellenex.skin.opt

import androidx.fragment.app.FragmentActivity
import com.dratetia.support.installApp
import com.dratetia.support.setUpHost
import com.dratetia.support.waitFor
import com.wellenex.skin.SkinManager
import com.wellenex.skin.TaskServerRule
import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import com.wellenex.skin.opt.state.OperateState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StateFlowOperateTest {
    @get:Rule
    val server = TaskServerRule()

    @Before
    fun setUp() {
        setUpHost()
        SkinManager.init(RuntimeEnvironment.getApplication())
        server.answers["status"] = """{"code":0,"msg":"ok"}"""
        installApp("com.acme.game")
    }

    @Test
    fun aReturnAfterMoreThan15SecondsCountsAsOpened() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val states = mutableListOf<OperateState>()
        val flow = StateFlowOperate(controller.get()) { states += it.state }
        val info = AdStatusInfo("7", OperateState.INSTALL_END, "com.acme.game", null, null, null, null, null, null, null, null)
        AdTaskDao.insert(info)

        flow.onTaskStart(info)
        controller.pause().resume()
        flow.onTaskStart(info)
        flow.startTime -= 16_000
        controller.pause().resume()

        waitFor("opened") { states.isNotEmpty() }
        assertEquals(listOf(OperateState.OPEN_END), states)
        waitFor("report") { server.fieldsOf("status").any { it["status"] == "3" } }
        assertEquals(OperateState.OPEN_END, AdTaskDao.findByTaskId("7")!!.state)
    }
}
