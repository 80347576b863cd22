/*
 * Passes a TaskDetail call's result to an optional lambda: the response body, or null on failure;
 * an error status also arrives as a null body.
 */
package com.wellenex.skin.opt.adtask

import com.wellenex.skin.model.TaskDetail
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ResponseHandler(
    private val callback: ((TaskDetail?) -> Unit)?
) : Callback<TaskDetail> {
    override fun onFailure(call: Call<TaskDetail>, t: Throwable) {
        callback?.invoke(null)
    }

    override fun onResponse(call: Call<TaskDetail>, response: Response<TaskDetail>) {
        callback?.invoke(response.body())
    }
}
