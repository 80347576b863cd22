/*
 * Reconciles a server list of in-progress tasks with the records in AdTaskDao and delivers the
 * tasks that may continue. A background coroutine walks each task. A task with no local record is
 * reported as ended unless it is still PREPA_DOWNLOAD, in which case a fresh record is built and
 * resumed. A task with a record goes through isAdAllowed and checkTaskStatus; when submitGame is
 * set, it gets a TaskInfo, updated local fields and a resumed download. After the loop the shared
 * TaskList goes to the callback on the main dispatcher.
 */
package com.wellenex.skin.opt.adtask

import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.TaskInfo
import com.wellenex.skin.model.TaskList
import com.wellenex.skin.model.TaskStatusList
import com.wellenex.skin.opt.state.OperateState
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SyncInProgressTasksLambda(
    private val callback: (TaskList) -> Unit
) : (TaskStatusList?) -> Unit {

    override fun invoke(inProgressResponse: TaskStatusList?) {
        // taskResults is filled inside the coroutine while result already wraps it, so the
        // TaskList passed to the callback holds everything added by the time the loop ends.
        val taskResults = mutableListOf<TaskInfo>()
        val result = TaskList(taskResults)
        // This runCatching only covers starting the coroutine; exceptions thrown inside the
        // launched block are not caught here.
        runCatching {
            GlobalScope.launch {
                // A task that throws is skipped; the others are still processed.
                inProgressResponse?.list?.forEach { task -> runCatching {
                    val localInfo = AdTaskDao.findByTaskId(task.id)
                    if (localInfo == null &&
                        task.status != OperateState.PREPA_DOWNLOAD.code
                    ) {
                        TaskReporter.reportStatus(
                            task.id,
                            OperateState.TASK_ERROR_END.code
                        )
                        return@forEach
                    }

                    if (localInfo != null) {
                        // Both state codes are converted to Int for isAdAllowed; when it refuses,
                        // the task is reported as TASK_ERROR_END.
                        if (AdTaskRepository.isAdAllowed(localInfo.state.code.toInt(), task.status.toInt())) {
                            AdTaskStatusHandler
                                .checkTaskStatus(localInfo, task.status)?.let {
                                if (it.submitGame) {
                                    taskResults.add(
                                        TaskInfo(
                                            task.id,
                                            it.state.code,
                                            task.reward,
                                            task.retention_countdown,
                                            task.nextReward,
                                            localInfo.iconUrl,
                                            ""
                                        )
                                    )

                                    localInfo.state = it.state
                                    localInfo.reward = task.reward
                                    localInfo.retentionRewardTime = task.retention_countdown
                                    localInfo.retentionReward = task.nextReward
                                    AdTaskRepository.resumeDownloadTask(localInfo)
                                } else {
                                    // Reporting is skipped only when both the stored state and the
                                    // checked state are PREPA_DOWNLOAD, so a task still waiting to
                                    // download sends no report.
                                    if (!(localInfo.state == OperateState.PREPA_DOWNLOAD
                                                && it.state == OperateState.PREPA_DOWNLOAD)
                                    ) {
                                        TaskReporter.reportStatus(
                                            task.id,
                                            it.state.code
                                        )
                                    }
                                }
                            }
                        } else {
                            TaskReporter.reportStatus(
                                task.id,
                                OperateState.TASK_ERROR_END.code
                            )
                        }
                    } else {
                        // 防止本地没有记录而丢掉任务
                        if (task.status == OperateState.PREPA_DOWNLOAD.code) {
                            AdTaskRepository.resumeDownloadTask(
                                AdStatusInfo(
                                    task.id,
                                    OperateState.PREPA_DOWNLOAD,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    task.reward,
                                    task.nextReward,
                                    task.retention_countdown
                                )
                            )
                        }
                    }
                } }
                // This child coroutine starts after forEach finishes, so the callback sees the
                // complete list; a null response or null list gives an empty TaskList.
                launch(Dispatchers.Main) {
                    callback(result)
                }
            }
        }
    }
}
