/*
 * Retrofit interface for the task server. Each call posts the given map as form fields to
 * adtask/{pkg}/ plus an action name, with pkg filling the path segment and time sent as the t
 * query parameter. Nothing is sent until the returned Call is executed or enqueued. Replies wrap a
 * per-call payload type in DataResponse, except reportAdInfo, which returns only BaseResponse's
 * code and message.
 */
package com.wellenex.skin.api

import com.wellenex.skin.model.BaseResponse
import com.wellenex.skin.model.CreatedTask
import com.wellenex.skin.model.DataResponse
import com.wellenex.skin.model.TaskDetail
import com.wellenex.skin.model.TaskStatusResult
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The task server: each call posts the request's parameters for the host app's package.
 */
interface AdTaskApi {
    /**
     * The payload is a bare Int.
     */
    @FormUrlEncoded
    @POST("adtask/{pkg}/config")
    fun getAdConfig(
        @Path("pkg") pkg: String, @FieldMap params: Map<String, String>, @Query("t") time: Long
    ): Call<DataResponse<Int>>

    @FormUrlEncoded
    @POST("adtask/{pkg}/create")
    fun createTask(
        @Path("pkg") pkg: String, @FieldMap params: Map<String, String>, @Query("t") time: Long
    ): Call<DataResponse<CreatedTask>>

    /**
     * The payload is typed Any, so callers get no fixed shape for it.
     */
    @FormUrlEncoded
    @POST("adtask/{pkg}/status")
    fun updateTaskStatus(
        @Path("pkg") pkg: String, @FieldMap params: Map<String, String>, @Query("t") time: Long
    ): Call<DataResponse<Any>>

    @FormUrlEncoded
    @POST("adtask/{pkg}/report")
    fun reportAdInfo(
        @Path("pkg") pkg: String, @FieldMap params: Map<String, String>, @Query("t") time: Long
    ): Call<BaseResponse>

    @FormUrlEncoded
    @POST("adtask/{pkg}/task")
    fun getTask(
        @Path("pkg") pkg: String, @FieldMap params: Map<String, String>, @Query("t") time: Long
    ): Call<DataResponse<TaskDetail>>

    /**
     * The payload carries the task's status as text in TaskStatusResult.
     */
    @FormUrlEncoded
    @POST("adtask/{pkg}/reward")
    fun reportTaskStatus(
        @Path("pkg") pkg: String, @FieldMap params: Map<String, String>, @Query("t") time: Long
    ): Call<DataResponse<TaskStatusResult>>
}
