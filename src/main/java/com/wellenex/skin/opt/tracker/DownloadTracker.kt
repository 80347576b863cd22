package com.wellenex.skin.opt.tracker

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * Watches the file an ad SDK saves its download to, and reports its status: 2 downloading,
 * 3 complete, 4 gone, 5 failed (no file was named), 6 its package is installed.
 */
class DownloadTracker(private val context: Context, private val callback: (Int) -> Unit) {
    private var savedPath: String? = null
    private var lastStatus = 0
    private val handler = Handler(Looper.getMainLooper())

    fun getSavedPath(): String? = savedPath

    fun onSavedPath(path: String) {
        savedPath = path
    }

    /** Reports the status now, and checks again every second while the download goes on. */
    fun reportDownload() {
        val status = checkStatus()
        if (status != lastStatus) {
            lastStatus = status
            callback(status)
        }
        if (status == DOWNLOADING) {
            handler.postDelayed({ reportDownload() }, 1000)
        }
    }

    private fun checkStatus(): Int {
        val path = savedPath
        if (path.isNullOrBlank()) return FAILED
        if (!File(path).exists()) return GONE
        val packageManager = context.packageManager
        // An archive that can't be read yet is still being written.
        val archive = packageManager.getPackageArchiveInfo(path, 0) ?: return DOWNLOADING
        return if (packageManager.getLaunchIntentForPackage(archive.packageName) != null) INSTALLED else COMPLETE
    }

    companion object {
        const val DOWNLOADING = 2
        const val COMPLETE = 3
        const val GONE = 4
        const val FAILED = 5
        const val INSTALLED = 6
    }
}
