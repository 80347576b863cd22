package com.wellenex.skin.opt.adtask

import com.dratetia.support.ad.tracking.AdControl
import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.AdTaskResult
import com.wellenex.skin.model.CreatedTask
import com.wellenex.skin.model.DataResponse
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import com.wellenex.skin.opt.state.AdTaskState
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * description: 创建任务请求的回调
 */
class AdTaskNetCallback(
    private val result: (AdTaskResult?) -> Unit,
    private val defaultValue: AdTaskResult,
    private val tag: String,
    private val source: String,
) : Callback<DataResponse<CreatedTask>> {

    override fun onFailure(call: Call<DataResponse<CreatedTask>>, t: Throwable) {
        result(null)
    }

    /**
     * Success needs a body, code 0 and non-null data; anything else gives result null.
     */
    override fun onResponse(call: Call<DataResponse<CreatedTask>>, response: Response<DataResponse<CreatedTask>>) {
        val body = response.body()
        val task = body?.data
        if (body != null && body.code == 0 && task != null) {
            // The insert is launched, not awaited, so result can run before the PREPA_DOWNLOAD row
            // exists.
            GlobalScope.launch {
                InsertPreparedTask(task)()
            }
            result(defaultValue)
        } else {
            result(null)
        }
        // Runs for every HTTP response, successful or not, but not from onFailure.
        GlobalScope.launch {
            ReportAdTaskCoroutine(source)()
        }
    }

    /**
     * Stores the created task as waiting to download, with its id and rewards converted to strings
     * and the other fields left null.
     */
    class InsertPreparedTask(private val task: CreatedTask) {
        operator fun invoke() {
            AdTaskDao.insert(
                AdStatusInfo(
                    task.taskId.toString(),
                    AdTaskState.PREPA_DOWNLOAD,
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
        private val taskIdValue: String,
    ){
        operator fun invoke() {
            AdControl.isSourceTypeAllowed(taskIdValue)
        }
    }

}
