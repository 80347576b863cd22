package com.wellenex.skin.opt.adtask

import com.dratetia.support.ad.tracking.AdControl
import com.wellenex.skin.model.ApiResponse
import com.wellenex.skin.model.TaskData
import com.wellenex.skin.model.TaskRecord
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdTaskNetCallback(
    private val callback: (TaskRecord?) -> Unit,
    private val taskRecord: TaskRecord,
    private val reportingBundle: String,
    private val contentBundle: String
) : Callback<ApiResponse<TaskData>> {
    /**
     * Any transport failure reports no task.
     */
    override fun onFailure(call: Call<ApiResponse<TaskData>>, t: Throwable) = callback(null)

    override fun onResponse(call: Call<ApiResponse<TaskData>>, response: Response<ApiResponse<TaskData>>) {
        val code = response.body()?.code
        when {
            // A missing body gives a null code, which also lands here and reports no task.
            code != 0 -> {
                if (code == 30004) {
                    // Both launched side effects run without being awaited, and the callback below
                    // gets null whatever the code is.
                    GlobalScope.launch { reportAdTask(reportingBundle) }
                } else if (code == 30006) {
                    GlobalScope.launch { AdControl.isBundleAllowed(contentBundle) }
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
                            taskRecord.reward = reward.toString()
                            taskRecord.state = status.toString()
                            taskRecord.id = taskId.toString()
                        }
                        // The insert is not awaited, so the callback can run before it finishes.
                        GlobalScope.launch { insertPreparedTask(data) }
                        callback(taskRecord)
                    } catch (t: Throwable) {
                        callback(null)
                    }
                }
            }
        }
    }
}
