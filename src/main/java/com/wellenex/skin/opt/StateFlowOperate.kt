/*
 * Turns ad task events from StateListener into OperateState changes on AdStatusInfo objects and
 * passes each updated object to resultCallback. dispatchState sends states by category. Local
 * download states are applied to the object first and then sent to AdTaskRepository. Every other
 * state is sent to the repository first and applied only if the reply succeeds. The fields
 * currentInfo, pendingTask and startTime are filled by onTaskPrepared, onTaskInstall and
 * onTaskStart, then read and cleared by the activity's resume observer, which detects finished
 * installs and returned app launches.
 */
package com.wellenex.skin.opt

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.opt.listener.StateListener
import com.wellenex.skin.opt.adtask.AdTaskRepository
import com.wellenex.skin.opt.state.OperateState
import com.wellenex.skin.opt.state.StateCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StateFlowOperate(val activity: FragmentActivity,
                       val resultCallback: (AdStatusInfo) -> Unit) : StateListener {

    /**
     * Set only by onTaskStart after startApp succeeds, and read on the next resume.
     */
    var pendingTask: AdStatusInfo? = null
    /**
     * Wall-clock time in milliseconds of the last successful app launch; zero means no launch is
     * waiting.
     */
    var startTime = 0L
    /**
     * Task last prepared or sent to install; on resume it gets INSTALL_END if isFileInstall()
     * reports the file as installed.
     */
    var currentInfo:AdStatusInfo? = null
    private var installAttempts: MutableMap<String, Int> = mutableMapOf() // 保存每个taskId的安装尝试次数


    companion object {

        // Lives in the companion, so it is shared by every instance; it is true from the start of
        // reportRemoteState until the repository answers.
        private var downloadReporting = false
        fun isDownloadReporting(): Boolean = downloadReporting
        fun setDownloadReporting(state: Boolean)  { downloadReporting = state }

        fun createListener(activity: FragmentActivity, callback: (AdStatusInfo) -> Unit): StateListener {
            return StateFlowOperate(activity, callback)
        }
    }

    init {
        // Registered for the whole life of the activity, so every resume runs the checks below.
        activity.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                currentInfo?.let {
                    if (it.isFileInstall()) {
                        dispatchState(it, OperateState.INSTALL_END)
                    }
                }

                pendingTask?.let {
                    // A resume less than 15000 ms after launch dispatches nothing, and the
                    // clearing below still drops the pending task.
                    if (startTime > 0 && System.currentTimeMillis() - startTime > 15000) {
                        when (it.state) {
                            OperateState.INSTALL_END -> {
                                dispatchState(it, OperateState.OPEN_END)
                            }
                            OperateState.RETENTION_END -> {
                                dispatchState(it, OperateState.OPEN_END)
                            }
                            else -> {
                                dispatchState(it, OperateState.TASK_ERROR_END)
                            }
                        }
                    }
                }

                // Cleared on every resume, so each launch or install is checked at most once.
                currentInfo = null
                pendingTask = null
                startTime = 0
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {

            }
        })
    }

    fun dispatchState(stateInfo: AdStatusInfo, state: OperateState) {
        if (state.category == StateCategory.LOCAL_DOWNLOAD) {
            launchLocalDownload(stateInfo, state)
        } else {
            reportRemoteState(stateInfo, state)
        }
    }

    private fun launchLocalDownload(info: AdStatusInfo, state: OperateState) {

        // These cases skip the forward-only check, so OPEN_END, for example, is applied whatever
        // the current state is.
        if (info.state == OperateState.PLAY_VIDEO
            || info.state == OperateState.DOWNLOAD_ERROR
            || state == OperateState.OPEN_END
        ) {

            GlobalScope.launch {
                info.updateState(state)

                launch(Dispatchers.Main) {
                    resultCallback(info)

                    // A server code of 30005 after the update overrides the applied state with
                    // TASK_ERROR_END and the server message, so the callback fires twice.
                    AdTaskRepository.updateTaskStatus(info.taskId, state.code) { taskResult ->
                        if (taskResult?.code == 30005) {
                            info.msg = taskResult.msg
                            info.updateState(OperateState.TASK_ERROR_END)
                            resultCallback(info)
                        }
                    }
                }
            }
        } else if (state.code.toInt() >= info.state.code.toInt()) {
            GlobalScope.launch {
                // Checked again here: another dispatch may have moved the state on meanwhile.
                synchronized(info) {
                    if (state.code.toInt() < info.state.code.toInt()) return@launch
                    info.updateState(state)
                }

                launch(Dispatchers.Main) {
                    resultCallback(info)

                    AdTaskRepository.updateTaskStatus(info.taskId, state.code) { taskResult ->
                        if (taskResult?.code == 30005) {
                            info.msg = taskResult.msg
                            info.updateState(OperateState.TASK_ERROR_END)
                            resultCallback(info)
                        }
                    }
                }
            }

        }

    }

    /**
     * Unlike the local path, the object keeps its old state until the server accepts the change.
     */
    private fun reportRemoteState(info: AdStatusInfo, state: OperateState) {
        setDownloadReporting(true)

        AdTaskRepository.updateTaskStatus(info.taskId, state.code) { taskResult ->
            setDownloadReporting(false)

            // A null result falls into the else branch with a null message and leaves the state
            // unchanged.
            when (taskResult?.code) {
                0 -> {
                    GlobalScope.launch {
                        info.updateState(state)

                        launch(Dispatchers.Main) {
                            resultCallback(info)
                        }
                    }
                }
                30005 -> {
                    info.msg = taskResult.msg
                    info.updateState(OperateState.TASK_ERROR_END)
                    resultCallback(info)
                }
                else -> {
                    info.msg = taskResult?.msg
                    resultCallback(info)
                }
            }
        }
    }

    /**
     * A null or unknown status maps to TASK_ERROR_END, the same as "6".
     */
    private fun stateFromCode(code: String?): OperateState = when(code) {
        "3" -> OperateState.OPEN_END
        "4" -> OperateState.RETENTION_END
        "5" -> OperateState.TASK_NORMAL_END
        "6" -> OperateState.TASK_ERROR_END
        else-> OperateState.TASK_ERROR_END
    }

    // StateListener 实现
    override fun onTaskIdle(info: AdStatusInfo) {

    }

    override fun onTaskPrepared(info: AdStatusInfo) {
        currentInfo = info
        // Each state the download helper reports is routed back through dispatchState.
        DownloadTaskHelper.startDownload(info) { i, s ->
            dispatchState(i, s)
        }
    }

    override fun onTaskStart(info: AdStatusInfo) {
        // A failed launch ends the task at once; a successful one is judged on the next resume.
        if (!info.startApp(activity)) {
            dispatchState(info, OperateState.TASK_ERROR_END)
        } else {
            pendingTask = info
            startTime = System.currentTimeMillis()
        }
    }

    override fun onTaskDownloading(info: AdStatusInfo) {
        dispatchState(info, OperateState.DOWNLOAD_ING)
    }

    override fun onTaskInstall(info: AdStatusInfo) {
        currentInfo = info
        // The first call stores 0, and later calls add one while the count is at most 3. So calls
        // one to five try the install, and the sixth resets the count to 0 and ends with
        // TASK_ERROR_END.
        val count = installAttempts[info.taskId]
        if (count == null) {
            installAttempts[info.taskId]=0
            if (!info.install(activity)) {
                dispatchState(info, OperateState.TASK_ERROR_END)
            }
        } else {
            if (count <=3) {
                installAttempts[info.taskId]=count+1
                if (!info.install(activity)) {
                    dispatchState(info, OperateState.TASK_ERROR_END)
                }
            } else {
                installAttempts[info.taskId]=0
                dispatchState(info, OperateState.TASK_ERROR_END)
            }
        }
    }

    override fun onTaskError(info: AdStatusInfo) {
        dispatchState(info, OperateState.TASK_ERROR_END)
    }

    override fun onTaskRetry(info: AdStatusInfo) {
        // Clears the install counter for a retry unless the download had already finished.
        if (info.state != OperateState.DOWNLOAD_END) {
            installAttempts[info.taskId] = 0
        }
    }

    override fun onRewardUpdate(info: AdStatusInfo) {
        // A reply with code 0 maps the server status to a state. Any other reply, or no reply,
        // re-dispatches the current state with a message attached.
        AdTaskRepository.reportTaskStatus(info) { response ->
            response?.let {
                if (it.code == 0) {
                    val stateCode = it.data?.status
                    dispatchState(info, stateFromCode(stateCode))
                } else {
                    info.msg = it.msg
                    // For a local download state this passes the forward-only check because the
                    // codes are equal, so the message reaches the callback and the state is
                    // reported again.
                    dispatchState(info, info.state)
                }
            }  ?: run {
                info.msg = "网络异常，请重试"
                dispatchState(info, info.state)
            }
        }
    }

}
