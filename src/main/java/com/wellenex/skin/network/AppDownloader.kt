/*
 * Downloads a file from a URL into filesDir/downloads with an asynchronous OkHttp call. A URL that
 * HttpUrl can't parse, including one that isn't http or https, gets onError at once on the
 * caller's thread. Every other callback comes from OkHttp's worker thread. A successful download
 * calls onStart, then onProgress as the percentage rises, then onComplete. A failed request, a
 * non-2xx response, a missing body or a write error ends in onError, and a write error comes after
 * onStart.
 */
package com.wellenex.skin.network

import android.content.Context
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads an app over HTTP into the app's files, off the main thread.
 */
object AppDownloader {
    interface Callback {
        fun onStart(file: File)

        /** In percent; only when the size is known. */
        fun onProgress(progress: Int)

        fun onComplete(file: File)

        fun onError()
    }

    /**
     * One client, built on first use and shared by all downloads.
     */
    private val client by lazy { OkHttpClient() }

    fun download(context: Context, url: String?, callback: Callback) {
        val httpUrl = url?.let { HttpUrl.parse(it) }
        if (httpUrl == null) {
            callback.onError()
            return
        }
        // The file is named after the URL's last non-empty path segment, so .../files/app.apk/
        // gives app.apk, with app.apk also as the fallback. An existing file of that name is
        // overwritten.
        val name = httpUrl.pathSegments().lastOrNull { it.isNotEmpty() } ?: "app.apk"
        val file = File(File(context.filesDir, "downloads").apply { mkdirs() }, name)
        client.newCall(Request.Builder().url(httpUrl).build()).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) = callback.onError()

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, and with it the body stream, on every path out of this
                // block.
                response.use {
                    val body = response.body()
                    // isSuccessful means a 200 to 299 status code.
                    if (!response.isSuccessful || body == null) {
                        callback.onError()
                        return
                    }
                    callback.onStart(file)
                    try {
                        write(body.byteStream(), body.contentLength(), file, callback)
                    } catch (e: IOException) {
                        callback.onError()
                        return
                    }
                    callback.onComplete(file)
                }
            }
        })
    }

    /**
     * Copies in 8 KB chunks and reports each percentage once, only when it rises.
     */
    private fun write(input: java.io.InputStream, total: Long, file: File, callback: Callback) {
        var done = 0L
        var reported = -1
        val buffer = ByteArray(8192)
        file.outputStream().use { out ->
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                done += n
                // With total 1000 and reads of 300, 300 and 400 bytes, this reports 30, 60 and
                // 100. When the size is 0 or unknown (-1), percent stays -1, never exceeds
                // reported, and no progress is sent.
                val percent = if (total > 0) (done * 100 / total).toInt() else -1
                if (percent > reported) {
                    reported = percent
                    callback.onProgress(percent)
                }
            }
        }
    }
}
