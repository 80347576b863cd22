package com.wellenex.skin.opt.adtask

import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.ApiResponse
import com.wellenex.skin.model.StatusData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Marks the task as updated once any HTTP response arrives, error codes included.
 */
class TaskFetchCallback(
    private val callback: (ApiResponse<StatusData>?) -> Unit,
    private val task: AdStatusInfo
) : Callback<ApiResponse<StatusData>> {
    override fun onFailure(call: Call<ApiResponse<StatusData>>, t: Throwable) {
        // Network failure leaves the task state unchanged.
        callback(null)
    }
    override fun onResponse(call: Call<ApiResponse<StatusData>>, response: Response<ApiResponse<StatusData>>) {
        callback(response.body())
        // Runs after the callback, so the callback sees the state from before this update.
        AdTaskRepository.instance.updateTaskState(task.taskId, true)
    }
}
