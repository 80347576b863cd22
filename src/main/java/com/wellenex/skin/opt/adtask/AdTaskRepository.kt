/*
 * Wraps the task server's endpoints for ad config, task creation, task lookup, status updates and
 * ad or log reports behind callback functions. Each one builds RequestParams with a seconds
 * timestamp, creates an AdTaskApi service and enqueues a Retrofit call; a failure or missing body
 * reaches the caller as null, or as 0 for the config level. getAdTask chains fetchAdConfig into
 * postAdRequest. queryTask runs a server lookup, then reads the stored AdStatusInfo, then calls
 * TaskReporter.fetchAd, then creates a new task. The object's init resets DOWNLOAD_ING rows on a
 * background coroutine, and refreshedTasks holds one flag per task id.
 */
package com.wellenex.skin.opt.adtask

import com.dratetia.support.ad.tracking.AdFieldExtractor
import com.dratetia.support.location.LocationUtils
import com.dratetia.support.network.ServiceFactory
import com.wellenex.skin.SkinManager
import com.wellenex.skin.api.AdTaskApi
import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.BaseResponse
import com.wellenex.skin.model.DataResponse
import com.wellenex.skin.model.TaskDetail
import com.wellenex.skin.model.TaskInfo
import com.wellenex.skin.model.TaskList
import com.wellenex.skin.model.TaskStatusResult
import com.wellenex.skin.opt.StateFlowOperate
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import com.wellenex.skin.opt.state.OperateState
import com.wellenex.skin.request.RequestParams
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * description: 广告请求仓库
 */
object AdTaskRepository {

    /**
     * Fetches the config level first and passes it as a string as the new task's source, with an
     * empty tag; fetchAdConfig falls back to 0 on any error, so a task is still requested with
     * source "0".
     */
    fun getAdTask(result: (TaskInfo?) -> Unit) {
        fetchAdConfig { level ->
            postAdRequest(level.toString(), "", RequestParams(SkinManager.getContext()), result)
        }
    }

    /**
     * Asks getTaskById with an empty id and hands back only the detail's taskInfo; while a
     * download report is running, neither this method nor getTaskById invokes result.
     */
    fun getDefaultTask(result: (TaskList?) -> Unit) {
        if (StateFlowOperate.isDownloadReporting()) {
            return
        }
        getTaskById("") { detail ->
            result(detail?.taskInfo)
        }
    }

    /**
     * Example: srcType 1 with ip 3 gives false and with ip 4 gives true; srcType 2 needs ip of at
     * least 5; srcType 0, 3 and 4 pass whatever the ip, and any other srcType is rejected.
     */
    fun isAdAllowed(ip: Int, srcType: Int): Boolean {
        return when (srcType) {
            0 -> true
            1 -> ip >= 4
            2 -> ip >= 5
            3, 4 -> true
            else -> false
        }
    }

    /**
     * result receives body.data only when the body is present with code 0; a null data, a non-zero
     * code, a network failure or an exception while building the call all give 0.
     */
    private fun fetchAdConfig(result: (Int) -> Unit) {
        try {
            val time = System.currentTimeMillis() / 1000
            val service = ServiceFactory.create(AdTaskApi::class.java)
            val packageName = SkinManager.getContext().packageName
            val requestParams = RequestParams(SkinManager.getContext())
            // The same seconds value is set on the params, sent as "timestamp" and passed as the
            // call's third argument, so all three agree.
            requestParams.setTime(time)
            requestParams.putString("city", LocationUtils.getCity(SkinManager.getContext()))
            requestParams.put("timestamp", time)
            val params = requestParams.build()
            service.getAdConfig(packageName, params, time).enqueue(
                object : Callback<DataResponse<Int>> {
                    override fun onFailure(call: Call<DataResponse<Int>>, t: Throwable) {
                        result(0)
                    }

                    override fun onResponse(call: Call<DataResponse<Int>>, response: Response<DataResponse<Int>>) {
                        val body = response.body()
                        if (body != null && body.code == 0) {
                            result(body.data ?: 0)
                        } else {
                            result(0)
                        }
                    }
                }
            )
        } catch (e: Exception) {
            result(0)
        }
    }

    /**
     * Unlike the other builders, this one adds fields to the caller's RequestParams and never
     * calls setTime on them. The smdid comes from the optional provider in SkinManager's config
     * and may be null. The response, with tag and source, is handled by AdTaskNetCallback.
     */
    fun postAdRequest(
        source: String,
        tag: String,
        requestParams: RequestParams,
        result: (TaskInfo?) -> Unit
    ) {
        try {
            // AdTaskNetCallback fills this with the created task's id, reward and status before
            // handing it to the caller, and stores the task.
            val taskInfo = TaskInfo("", "", "", "", "", "", "")
            val time = System.currentTimeMillis() / 1000
            val service = ServiceFactory.create(AdTaskApi::class.java)
            val name = SkinManager.getContext().packageName
            requestParams.putString("city", LocationUtils.getCity(SkinManager.getContext()))
            val smdid = SkinManager.getConfig()?.getSmdidProvider()?.invoke()
            requestParams.putString("smdid", smdid)
            requestParams.put("timestamp", time)
            val params = requestParams.build()
            service.createTask(name, params, time).enqueue(
                AdTaskNetCallback(result, taskInfo, tag, source)
            )
        } catch (e: Exception) {
            // Only exceptions raised while building or enqueueing the call land here; network
            // failures go to the enqueued callback instead.
            result(null)
        }
    }

    /**
     * Runs after a stored AdStatusInfo is found. If TaskReporter.fetchAd yields null, the caller
     * gets null; otherwise the info is written again on a background coroutine and a new task is
     * created with the task id as both source and tag.
     */
    private fun requestAdTaskDetail(
        task: String,
        info: AdStatusInfo,
        result: ((TaskInfo?) -> Unit)?
    ) {
        TaskReporter.fetchAd { ad ->
            if (ad == null) {
                result?.invoke(null)
            } else {
                resumeDownloadTask(info)
                postAdRequest(task, task, RequestParams(SkinManager.getContext())) { result?.invoke(it) }
            }
        }
    }

    /**
     * A status that TaskReporter.mapStatus cannot map makes this return with no request and no
     * call to result. Otherwise the raw body is passed on, so checking its code is left to the
     * caller.
     */
    fun updateTaskStatus(taskId: String, status: String, result: ((DataResponse<Any>?) -> Unit)?) {
        val type = TaskReporter.mapStatus(status) ?: return
        val time = System.currentTimeMillis() / 1000
        val service = ServiceFactory.create(AdTaskApi::class.java)
        val name = SkinManager.getContext().packageName
        val requestParams = RequestParams(SkinManager.getContext())
        requestParams.setTime(time)
        requestParams.putString("id", taskId)
        requestParams.putString("status", type)
        requestParams.put("timestamp", time)
        val params = requestParams.build()
        service.updateTaskStatus(name, params, time).enqueue(
            object : Callback<DataResponse<Any>> {
                override fun onFailure(call: Call<DataResponse<Any>>, t: Throwable) {
                    result?.invoke(null)
                }

                override fun onResponse(call: Call<DataResponse<Any>>, response: Response<DataResponse<Any>>) {
                    result?.invoke(response.body())
                }
            }
        )
    }

    /**
     * The caller's params go to the reportAdInfo endpoint marked taskType "2", while reportAdInfo
     * below sends taskType "1" to the same endpoint.
     */
    fun reportTaskLog(requestParams: RequestParams, result: ((BaseResponse?) -> Unit)?) {
        val time = System.currentTimeMillis() / 1000
        val service = ServiceFactory.create(AdTaskApi::class.java)
        val name = SkinManager.getContext().packageName
        requestParams.putString("taskType", "2")
        requestParams.put("timestamp", time)
        service.reportAdInfo(name, requestParams.build(), time).enqueue(
            object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    result?.invoke(null)
                }

                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    result?.invoke(response.body())
                }
            }
        )
    }

    /**
     * Pulls the reward ad's company, app name, bundle, icon, version, description and download URL
     * out of the untyped ad object through AdFieldExtractor, and posts them with the task id and
     * the fixed source type "tt".
     */
    fun reportAdInfo(info: AdStatusInfo, ad: Any, result: ((BaseResponse?) -> Unit)?) {
        val time = System.currentTimeMillis() / 1000
        val service = ServiceFactory.create(AdTaskApi::class.java)
        val name = SkinManager.getContext().packageName
        val requestParams = RequestParams(SkinManager.getContext())
        requestParams.setTime(time)
        requestParams.putString("id", info.taskId)
        requestParams.putString("adCompany", AdFieldExtractor.INSTANCE.rewardCompany(ad))
        requestParams.putString("adAppName", AdFieldExtractor.INSTANCE.rewardAppName(ad))
        requestParams.putString("adBundle", AdFieldExtractor.INSTANCE.rewardPackageName(ad))
        requestParams.putString("adIcon", AdFieldExtractor.INSTANCE.rewardIconUrl(ad))
        requestParams.putString("adVersion", AdFieldExtractor.INSTANCE.rewardAppVersion(ad))
        requestParams.putString("adDesc", AdFieldExtractor.INSTANCE.rewardDescription(ad))
        requestParams.putString("adDownloadUrl", AdFieldExtractor.INSTANCE.rewardDownloadUrl(ad))
        requestParams.putString("adSourceType", "tt")
        requestParams.putString("taskType", "1")
        requestParams.put("timestamp", time)
        service.reportAdInfo(name, requestParams.build(), time).enqueue(
            object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    result?.invoke(null)
                }

                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    result?.invoke(response.body())
                }
            }
        )
    }

    /**
     * Returns without invoking callBackTask while a download report is running; otherwise
     * TaskInfoCallback delivers the detail, and null comes back on failure, non-zero code or an
     * exception before enqueueing.
     */
    fun getTaskById(taskId: String, callBackTask: (TaskDetail?) -> Unit) {
        if (StateFlowOperate.isDownloadReporting()) {
            return
        }
        try {
            val time = System.currentTimeMillis() / 1000
            val service = ServiceFactory.create(AdTaskApi::class.java)
            val packageName = SkinManager.getContext().packageName
            val requestParams = RequestParams(SkinManager.getContext())
            requestParams.setTime(time)
            requestParams.putString("id", taskId)
            requestParams.put("timestamp", time)
            val params = requestParams.build()
            service.getTask(packageName, params, time).enqueue(
                TaskInfoCallback(callBackTask)
            )
        } catch (e: Exception) {
            callBackTask(null)
        }
    }

    /**
     * The task id must be a decimal integer string: toInt throws NumberFormatException otherwise,
     * and this method has no try block to catch it.
     */
    fun reportTaskStatus(
        adStatusInfo: AdStatusInfo,
        result: (DataResponse<TaskStatusResult>?) -> Unit
    ) {
        val time = System.currentTimeMillis() / 1000
        val service = ServiceFactory.create(AdTaskApi::class.java)
        val packageName = SkinManager.getContext().packageName
        val requestParams = RequestParams(SkinManager.getContext())
        requestParams.setTime(time)
        requestParams.put("id", adStatusInfo.taskId.toInt())
        requestParams.put("timestamp", time)
        val params = requestParams.build()
        service.reportTaskStatus(packageName, params, time).enqueue(
            object : Callback<DataResponse<TaskStatusResult>> {
                override fun onFailure(call: Call<DataResponse<TaskStatusResult>>, t: Throwable) {
                    result(null)
                }

                override fun onResponse(
                    call: Call<DataResponse<TaskStatusResult>>,
                    response: Response<DataResponse<TaskStatusResult>>
                ) {
                    result(response.body())
                }
            }
        )
    }

    /**
     * Example: queryTask("12", true) calls getTaskById("12"), and on a non-null detail calls
     * queryTask("12", false), which reads the local record; the recursion stops there because the
     * flag is now false.
     */
    fun queryTask(
        taskId: String,
        isReportStatus: Boolean,
        result: ((TaskInfo?) -> Unit)? = null
    ) {
        if (StateFlowOperate.isDownloadReporting()) {
            return
        }
        if (isReportStatus) {
            getTaskById(taskId) { detail ->
                if (detail == null) {
                    result?.invoke(null)
                } else {
                    queryTask(taskId, false, result)
                }
            }
            return
        }
        // 查询本地已保存的任务
        val info = AdTaskDao.findByTaskId(taskId)
        if (info == null) {
            // A task with no local record is reported to TaskReporter as TASK_ERROR_END before the
            // caller receives null.
            TaskReporter.reportStatus(taskId, OperateState.TASK_ERROR_END.code)
            result?.invoke(null)
            return
        }
        requestAdTaskDetail(taskId, info, result)
    }

    /**
     * Returns before the write finishes, so callers such as requestAdTaskDetail carry on while the
     * insert is still pending.
     */
    fun resumeDownloadTask(info: AdStatusInfo) {
        GlobalScope.launch {
            AdTaskDao.insert(info)
        }
    }

    /**
     * AdTaskStatusHandler acts on the info, and QueryLocalDataCallback carries the info, callback
     * and task id through to the result.
     */
    fun syncLocalTask(taskId: String, info: AdStatusInfo, callback: ((TaskInfo?) -> Unit)?) {
        AdTaskStatusHandler.handleAdStatus(info, QueryLocalDataCallback(info, callback, taskId))
    }

    // 每个任务的状态应答是否已到达
    private val refreshedTasks = ConcurrentHashMap<String, Boolean>()

    /**
     * A later call for the same id overwrites the earlier flag, and no entry is removed anywhere
     * in this object.
     */
    fun updateTaskState(taskId: String, refreshed: Boolean) {
        refreshedTasks[taskId] = refreshed
    }

    /**
     * Runs once, on the object's first access. The reset is asynchronous, so calls made right
     * after first access may still read DOWNLOAD_ING states.
     */
    init {
        // 将上次未完成的下载任务重置为待下载
        GlobalScope.launch {
            val downloadingTaskList = AdTaskDao.queryAll()
            for (t in downloadingTaskList) {
                if (t.state == OperateState.DOWNLOAD_ING) {
                    t.state = OperateState.PREPA_DOWNLOAD
                    AdTaskDao.update(t)
                }
            }
        }
    }

    /**
     * Passes body.data only for a present body with code 0; a code-0 body with null data also
     * reaches the callback as null, so null alone does not tell a failure from an empty result.
     */
    class TaskInfoCallback(
        private val callback: (TaskDetail?) -> Unit,
    ) : Callback<DataResponse<TaskDetail>> {
        override fun onFailure(call: Call<DataResponse<TaskDetail>>, t: Throwable) {
            callback(null)
        }

        override fun onResponse(call: Call<DataResponse<TaskDetail>>, response: Response<DataResponse<TaskDetail>>) {
            val body = response.body()
            if (body != null && body.code == 0) {
                callback(body.data)
            } else {
                callback(null)
            }
        }
    }
}
