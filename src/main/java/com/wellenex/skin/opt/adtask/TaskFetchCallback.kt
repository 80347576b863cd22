/*
 * Delivers a task status fetch to a required callback; only when an HTTP response arrives does it
 * also call AdTaskRepository.updateTaskState for the task.
 */
package com.wellenex.skin.opt.adtask

import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.DataResponse
import com.wellenex.skin.model.TaskStatusResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TaskFetchCallback(
    private val callback: (DataResponse<TaskStatusResult>?) -> Unit,
    private val task: AdStatusInfo
) : Callback<DataResponse<TaskStatusResult>> {
    override fun onFailure(call: Call<DataResponse<TaskStatusResult>>, t: Throwable) {
        callback(null)
    }
    override fun onResponse(call: Call<DataResponse<TaskStatusResult>>, response: Response<DataResponse<TaskStatusResult>>) {
        callback(response.body())
        // Runs after the callback, even when the body is null for an error status.
        AdTaskRepository.updateTaskState(task.taskId, true)
    }
}
