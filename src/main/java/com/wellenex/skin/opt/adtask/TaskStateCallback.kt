/*
 * Looks up the stored task by id, then runs an allowed-state check and status handler, a local
 * sync, or an error report, depending on the list and that record.
 */
package com.wellenex.skin.opt.adtask

import com.wellenex.skin.model.TaskInfo
import com.wellenex.skin.model.TaskStatusList
import com.wellenex.skin.opt.state.OperateState
import com.wellenex.skin.opt.adtask.db.AdTaskDao

/**
 * Maps a task status list to a TaskInfo and hands it to the optional callback; every failure
 * path ends in callback(null).
 */
class TaskStateCallback(
    private val callback: ((TaskInfo?) -> Unit)?,
    private val taskId: String
) : (TaskStatusList?) -> Unit {

    override fun invoke(statusList: TaskStatusList?) {
        handleResult(statusList)
    }

    fun handleResult(statusList: TaskStatusList?) {
        if (statusList == null) {
            callback?.invoke(null)
        } else {
            // Read before branching so both branches below share it.
            val existing = AdTaskDao.findByTaskId(taskId)
            statusList.list?.takeIf { it.isNotEmpty() }?.let { list ->
                existing?.let {
                    // Only the first entry's status is compared with the stored state code, both
                    // as Ints.
                    if (!AdTaskRepository.isAdAllowed(it.state.code.toInt(), list[0].status.toInt())) {
                        TaskReporter.reportStatus(taskId, OperateState.TASK_ERROR_END.code)
                        callback?.invoke(null)
                        // let is inline, so this returns from handleResult and skips the status
                        // handler.
                        return
                    }
                    // callback is not invoked here; it is handed to SynSingleProgressCallback
                    // together with the full list and stored task.
                    AdTaskStatusHandler.handleStatusCode(it, list[0].status, SynSingleProgressCallback(
                        list,
                        it,
                        callback,
                        taskId))
                } ?: run {
                    // A non-empty list with no local record also ends as an error.
                    TaskReporter.reportStatus(taskId, OperateState.TASK_ERROR_END.code)
                    callback?.invoke(null)
                }
            } ?: run {
                // No or an empty server status list: fall back to the locally stored task
                existing?.let {
                    AdTaskRepository.syncLocalTask(taskId, it, callback)
                } ?: run {
                    TaskReporter.reportStatus(taskId, OperateState.TASK_ERROR_END.code)
                    callback?.invoke(null)
                }
            }
        }
    }
}
