/*
 * Resumes ad reward tasks and configures ad recording from remote settings. The companion passes a
 * remote enable flag and timeout to AdControl. runTaskNext reads a task's stored status off the
 * main thread, then on the main thread hands it to a StateFlowOperate listener chosen by the
 * task's state. runTask turns that status into a TaskInfo, and the observe methods hand their
 * callbacks straight to AdTaskRepository.
 */
package com.wellenex.skin.opt

import androidx.fragment.app.FragmentActivity
import com.dratetia.support.ad.tracking.AdControl
import com.wellenex.skin.config.RemoteConfig
import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.TaskInfo
import com.wellenex.skin.model.TaskList
import com.wellenex.skin.opt.adtask.AdTaskRepository
import com.wellenex.skin.opt.adtask.TaskReporter
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import com.wellenex.skin.opt.state.OperateState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AdOptManager(val activity: FragmentActivity) {
    companion object {
        fun init() {
            // Both settings are read again on every call, so calling this after remote values
            // change applies the new ones.
            AdControl.INSTANCE.setEnabled(isAdRecordEnabled(), getAdRecordTimeout())
        }

        // 获取远程开关设置
        private fun isAdRecordEnabled() = runCatching {
            // Any non-blank value other than "1" disables recording. A missing value, a blank
            // value or a failed read falls back to true.
            RemoteConfig.get("ad_record_enable")?.takeUnless { it.isBlank() }?.let { it == "1" }
        }.getOrNull() ?: true

        // 获取远程广告记录超时时间
        fun getAdRecordTimeout() = runCatching {
            // A non-numeric value such as "abc" makes toLong throw, and the default of 86400
            // (24*60*60) is used instead.
            RemoteConfig.get("ad_record_time_out")?.takeUnless { it.isBlank() }?.let { it.toLong() }
        }.getOrNull() ?: 24 * 60 * 60L

        // 空实现
        fun setDebug(debug: Boolean) {
        }

        private var rewardVideoShowing = false

        // 激励视频展示中
        fun setRewardVideoShowing(showing: Boolean) {
            rewardVideoShowing = showing
        }
    }

    private fun runTaskNext(taskId: String, callback: (AdStatusInfo?) -> Unit) {
        // The listener is made on the calling thread, before the coroutine starts.
        val stateListener = StateFlowOperate.createListener(activity, callback)
        GlobalScope.launch {
            val statusInfo = AdTaskDao.findByTaskId(taskId)
            launch(Dispatchers.Main) {
                if (statusInfo == null) {
                    callback.invoke(null)
                    return@launch
                }
                // When a record exists, onTaskRetry always runs before the handler for its state.
                stateListener.onTaskRetry(statusInfo)
                when (statusInfo.state) {
                    OperateState.PREPA_DOWNLOAD -> stateListener.onTaskPrepared(statusInfo)
                    OperateState.PLAY_VIDEO -> stateListener.onTaskIdle(statusInfo)
                    OperateState.DOWNLOAD_ING -> stateListener.onTaskDownloading(statusInfo)
                    // A failed download restarts at the prepared step, the same as PREPA_DOWNLOAD.
                    OperateState.DOWNLOAD_ERROR -> stateListener.onTaskPrepared(statusInfo)
                    OperateState.DOWNLOAD_END -> stateListener.onTaskInstall(statusInfo)
                    OperateState.INSTALL_END -> stateListener.onTaskStart(statusInfo)
                    OperateState.OPEN_END -> stateListener.onRewardUpdate(statusInfo)
                    OperateState.RETENTION_END -> stateListener.onTaskStart(statusInfo)
                    else -> stateListener.onTaskError(statusInfo)
                }
            }
        }
    }

    fun runTask(taskId: String, result: (TaskInfo) -> Unit) {
        runTaskNext(taskId) { statusInfo ->
            if (statusInfo != null) {
                result(
                    TaskInfo(
                        statusInfo.taskId,
                        statusInfo.state.code,
                        statusInfo.reward,
                        statusInfo.retentionRewardTime,
                        statusInfo.retentionReward,
                        statusInfo.iconUrl,
                        statusInfo.msg
                    )
                )
            } else {
                // With no stored record, the result carries only the id and TASK_ERROR_END, and
                // the same code is also reported.
                result(
                    TaskInfo(taskId, OperateState.TASK_ERROR_END.code, null, null, null, null, null)
                )
                TaskReporter.reportStatus(taskId, OperateState.TASK_ERROR_END.code)
            }
        }
    }

    fun observeAllTasks(result: (TaskInfo?) -> Unit) {
        AdTaskRepository.getAdTask(result)
    }

    fun observeTaskList(results: (TaskList?) -> Unit) {
        AdTaskRepository.getDefaultTask(results)
    }

    fun observeTask(taskId: String, force: Boolean, result: (TaskInfo?) -> Unit) {
        AdTaskRepository.queryTask(taskId, force, result)
    }
}
