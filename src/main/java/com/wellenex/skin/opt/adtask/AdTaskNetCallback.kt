/*
 * Handles the server reply to a task-creation request and reports the outcome through the
 * callback. A transport failure or any nonzero code reports null, and codes 30004 and 30006 also
 * launch a background AdControl check on the source type or the bundle. A zero code with data
 * copies reward, status and id into the supplied TaskInfo, stores a prepared-download record
 * through AdTaskDao on a background coroutine, and passes the updated TaskInfo on.
 */
package com.wellenex.skin.opt.adtask

import com.dratetia.support.ad.tracking.AdControl
import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.CreatedTask
import com.wellenex.skin.model.DataResponse
import com.wellenex.skin.model.TaskInfo
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import com.wellenex.skin.opt.state.OperateState
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdTaskNetCallback(
    private val callback: (TaskInfo?) -> Unit,
    private val taskRecord: TaskInfo,
    private val sourceType: String,
    private val bundle: String
) : Callback<DataResponse<CreatedTask>> {
    override fun onFailure(call: Call<DataResponse<CreatedTask>>, t: Throwable) = callback(null)

    override fun onResponse(call: Call<DataResponse<CreatedTask>>, response: Response<DataResponse<CreatedTask>>) {
        // A missing body gives a null code, which is not 0, so it reports null without launching
        // either check.
        val code = response.body()?.code
        when {
            code != 0 -> {
                if (code == 30004) {
                    GlobalScope.launch { ReportAdTaskCoroutine(sourceType)() }
                } else if (code == 30006) {
                    GlobalScope.launch { AdControl.INSTANCE.isBundleAllowed(bundle) }
                }
                callback(null)
            }
            else -> {
                val data = response.body()?.data
                if (data == null) {
                    callback(null)
                } else {
                    // A failure anywhere here, including in the callback, reports no task
                    try {
                        with(data) {
                            // The record is filled in place, so the caller's TaskInfo object
                            // itself is changed.
                            taskRecord.reward = reward.toString()
                            taskRecord.status = status.toString()
                            taskRecord.id = taskId.toString()
                        }
                        // The insert runs on GlobalScope without being awaited, so the callback
                        // may receive the task before the row exists.
                        GlobalScope.launch { InsertPreparedTask(data)() }
                        callback(taskRecord)
                    } catch (t: Throwable) {
                        callback(null)
                    }
                }
            }
        }
    }

    /**
     * Records the new task with state PREPA_DOWNLOAD and its reward and nextReward as strings,
     * leaving the other fields null.
     */
    class InsertPreparedTask(private val task: CreatedTask) {
        operator fun invoke() {
            AdTaskDao.insert(
                AdStatusInfo(
                    task.taskId.toString(),
                    OperateState.PREPA_DOWNLOAD,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    task.reward.toString(),
                    task.nextReward.toString(),
                    null
                )
            )
        }
    }

    class ReportAdTaskCoroutine (
        private val sourceType: String,
    ){
        operator fun invoke() {
            AdControl.INSTANCE.isSourceTypeAllowed(sourceType)
        }
    }
}
