/*
 * Holds one ad task's app details, download paths and OperateState, and uses them to launch,
 * detect or install that app. Every method that changes a field persists the whole object through
 * AdTaskDao.update. updateManual and updateSDKInfo write on GlobalScope coroutines, while
 * updateState writes on the caller's thread. install and isFileValid accept either sdkPath or
 * manualPath, and install prefers manualPath when both files exist.
 */
package com.wellenex.skin.model

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.WorkerThread
import androidx.core.content.FileProvider
import com.dratetia.support.ad.AdStorage
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import com.wellenex.skin.opt.state.OperateState
import com.wellenex.skin.SkinManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

data class AdStatusInfo(
    val taskId: String,
    var state: OperateState,
    /**
     * 包名
     */
    var packageName: String?,
    /**
     * 应用名称
     */
    var appName: String?,
    /**
     * 应用图标
     */
    var iconUrl: String?,
    var downloadUrl: String?,
    /**
     * sdk的存在路径
     * [downloadUrl]在这个地址
     */
    var sdkPath: String?,
    /**
     * 用户手动下载并填写的路径
     */
    var manualPath: String?,
    var reward: String?,
    var retentionReward: String?,
    var retentionRewardTime: String?,
    var msg: String? = null
) {
    /**
     * Returns true only when startActivity returns normally; any exception thrown while launching
     * is swallowed and reported as false.
     */
    fun startApp(context: Activity): Boolean {
        if (packageName == null) return false
        var startRet = false
        try {
            context.startActivity(
                SkinManager.getContext().packageManager.getLaunchIntentForPackage(packageName!!)
            )
            startRet = true
        } catch (e: Exception) {
        }
        return startRet
    }

    /**
     * A null or blank path counts as absent, so this is true only when at least one path names an
     * existing file.
     */
    fun isFileValid(): Boolean {
        if (!sdkPath.isNullOrBlank() && File(sdkPath!!).exists()) {
            return true
        }
        if (!manualPath.isNullOrBlank() && File(manualPath!!).exists()) {
            return true
        }
        return false
    }

    /**
     * msg is left out of this text.
     */
    override fun toString(): String {
        return "AdStatusInfo(taskId='$taskId', state=$state, packageName=$packageName, appName=$appName, iconUrl=$iconUrl, downloadUrl=$downloadUrl, sdkPath=$sdkPath, manualPath=$manualPath, reward=$reward, retentionReward=$retentionReward, retentionRewardTime=$retentionRewardTime)"
    }

    /**
     * 手动新增路径
     */
    fun updateManual(path: String) {
        // The field is assigned inside the coroutine, so code reading manualPath right after this
        // call may still see the old value.
        GlobalScope.launch {
            this@AdStatusInfo.manualPath = path
            AdTaskDao.update(this@AdStatusInfo)
        }
    }

    /**
     * 更新信息，上报后在主线程回调 [updateReportInfoDone]
     */
    fun updateSDKInfo(
        packageName: String?,
        appName: String?,
        iconUrl: String?,
        downloadUrl: String?,
        sdkPath: String?,
        updateReportInfoDone: (() -> Unit)? = null
    ) {
        this.packageName = packageName
        this.appName = appName
        this.iconUrl = iconUrl
        this.downloadUrl = downloadUrl
        this.sdkPath = sdkPath
        // The fields above are already set in memory before the database write, so readers see new
        // values before they are stored. The callback runs on Main only after update finishes.
        GlobalScope.launch {
            AdTaskDao.update(this@AdStatusInfo)
            launch(Dispatchers.Main) {
                updateReportInfoDone?.invoke()
            }
        }
    }
    /**
     * The package counts as installed only if the package manager gives it a launch intent, so an
     * installed app without a launcher entry reads as not installed.
     */
    fun isFileInstall(): Boolean {
        if (packageName == null) return false
        val launchIntent =
            SkinManager.getContext().packageManager.getLaunchIntentForPackage(packageName!!)
        return launchIntent != null
    }

    fun install(context: Activity): Boolean {
        // 下载到文件目录
        var fileName = ""
        // With both paths valid, manualPath overwrites this choice. With neither valid, fileName
        // names no existing file.
        if (sdkPath != null && !sdkPath!!.isBlank() && File(sdkPath).exists()) {
            fileName = sdkPath!!
        }
        // 该文件存在的话 用手动路径
        if (manualPath != null && !manualPath!!.isBlank() && File(manualPath).exists()) {
            fileName = manualPath!!
        }
        var ret: Boolean
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            //判断是否是AndroidN以及更高的版本
            ret = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    val contentUri: Uri = FileProvider.getUriForFile(
                        context, AdStorage.context.packageName + ".TTFileProvider",
                        File(fileName)
                    )
                    intent.apply {
                        action = Intent.ACTION_VIEW
                        setDataAndType(contentUri, "application/vnd.android.package-archive")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Without a content URI there is nothing to install.
                    return false
                }
                true
            } else {
                // Before N, a plain file URI is passed directly.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setDataAndType(
                    Uri.fromFile(File(fileName)),
                    "application/vnd.android.package-archive"
                )
                true
            }
            // ret is already true here, so it stays true only if this call does not throw.
            context.startActivity(intent)
        } catch (e: Exception) {
            ret = false
        }
        return ret
    }

    /**
     * The DAO write runs on the caller's thread, which the annotation marks as a background
     * thread.
     */
    @WorkerThread
    fun updateState(state: OperateState) {
        this.state = state
        AdTaskDao.update(this)
    }
}
