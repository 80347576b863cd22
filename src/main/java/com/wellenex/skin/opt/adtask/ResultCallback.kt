/*
 * Hands a TaskDetail call to an optional lambda, so a failed request and an error status both
 * reach the caller as null.
 */
package com.wellenex.skin.opt.adtask

import com.wellenex.skin.model.TaskDetail
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResultCallback(
    private val callback: ((TaskDetail?) -> Unit)?
) : Callback<TaskDetail> {
    override fun onFailure(call: Call<TaskDetail>, t: Throwable) {
        callback?.invoke(null)
    }
    override fun onResponse(call: Call<TaskDetail>, response: Response<TaskDetail>) {
        callback?.invoke(response.body())
    }
}
