/*
 * Adapts a Retrofit call to an optional lambda, passing the body of any HTTP response or null on
 * transport failure; Retrofit also gives a null body for non-2xx statuses.
 */
package com.wellenex.skin.opt.adtask

import com.wellenex.skin.model.DataResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RawCallback(
    private val callback: ((DataResponse<Any>?) -> Unit)?
) : Callback<DataResponse<Any>> {

    override fun onFailure(call: Call<DataResponse<Any>>, t: Throwable) {
        // 当请求发生网络异常（如超时、中断）时回调为空
        callback?.invoke(null)
    }

    override fun onResponse(
        call: Call<DataResponse<Any>>,
        response: Response<DataResponse<Any>>
    ) {
        // 直接透传原始响应体
        callback?.invoke(response.body())
    }
}
