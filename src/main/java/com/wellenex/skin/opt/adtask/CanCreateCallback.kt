/*
 * Turns a Retrofit reply carrying a CanCreateResult into one Int for the lambda: 0 on network
 * failure, a non-zero code or missing data.
 */
package com.wellenex.skin.opt.adtask

import com.wellenex.skin.model.DataResponse
import com.wellenex.skin.model.CanCreateResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CanCreateCallback(val callback: (Int) -> Unit) : Callback<DataResponse<CanCreateResult>> {
    override fun onFailure(call: Call<DataResponse<CanCreateResult>>, t: Throwable) {
        callback(0)
    }

    override fun onResponse(call: Call<DataResponse<CanCreateResult>>, response: Response<DataResponse<CanCreateResult>>) {
        val body = response.body()
        // A null body makes body?.code null, which is not 0, so it falls to the else branch.
        if (body?.code == 0) {
            // With code 0 but null data, callback gets 0.
            body.data?.let {
                callback(it.canCreate)
            } ?: callback(0)
        } else {
            callback(0)
        }
    }
}
