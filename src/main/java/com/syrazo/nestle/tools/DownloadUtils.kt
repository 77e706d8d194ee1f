/*
 * Streams each HTTP response into the download folder through one shared OkHttp client, and posts
 * progress, success and failure through a main-looper Handler. The list download chains single
 * downloads: each success, already on the main thread, starts the next URL, so files come one at a
 * time and in order. A failure inside onResponse deletes the target file before it is reported.
 */
package com.syrazo.nestle.tools

import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.syrazo.nestle.AppApplication
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Downloads files over HTTP into the app's files/Download folder. Every callback comes on the
 * main thread.
 */
object DownloadUtils {

    interface OnDownloadListener {
        fun onDownloadSuccess(url: String, file: File)
        fun onDownloading(url: String, progress: Int)
        fun onDownloadFailed(url: String, e: Exception)
    }

    /** For a list of files downloaded one after the other. */
    interface OnDownloadListListener {
        /** [index] is the file being downloaded (0-based) of [count]; [progress] its percent. */
        fun onDownloading(index: Int, count: Int, progress: Int)
        fun onDownloadSuccess(files: List<File>)
        fun onDownloadFailed(url: String, e: Exception)
    }

    /**
     * Created on first use and shared by all downloads.
     */
    private val client by lazy { OkHttpClient() }
    private val mainHandler = Handler(Looper.getMainLooper())

    /** files/Download in the app's own storage. */
    fun downloadDir(): File {
        val dir = File(AppApplication.app.filesDir, Environment.DIRECTORY_DOWNLOADS)
        dir.mkdirs()
        return dir
    }

    /** Downloads [url] to [fileName] in the download folder (an earlier file of that name is replaced). */
    fun download(url: String, fileName: String, l: OnDownloadListener) {
        val target = File(downloadDir(), fileName)
        // url throws IllegalArgumentException for a string it cannot parse as http or https; the
        // failure is still posted, so it never arrives during this call.
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            mainHandler.post { l.onDownloadFailed(url, e) }
            return
        }
        // enqueue runs on OkHttp's threads; onFailure covers connection errors and onResponse
        // covers any reply, where save turns a bad status into an exception.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { l.onDownloadFailed(url, e) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    save(response, target) { progress -> mainHandler.post { l.onDownloading(url, progress) } }
                    // Posted after save returns, so it follows every progress post.
                    mainHandler.post { l.onDownloadSuccess(url, target) }
                } catch (e: Exception) {
                    // Drops whatever was written, so no truncated file stays under this name.
                    target.delete()
                    mainHandler.post { l.onDownloadFailed(url, e) }
                }
            }
        })
    }

    /** Downloads [urls] in order; the first failure stops the rest. */
    fun download(urls: List<String>, l: OnDownloadListListener) {
        val files = ArrayList<File>()
        fun next(index: Int) {
            if (index >= urls.size) {
                // With an empty list this runs at once on the calling thread, with no files.
                l.onDownloadSuccess(files)
                return
            }
            val url = urls[index]
            download(url, fileName(url, index), object : OnDownloadListener {
                override fun onDownloadSuccess(url: String, file: File) {
                    files.add(file)
                    next(index + 1)
                }

                override fun onDownloading(url: String, progress: Int) = l.onDownloading(index, urls.size, progress)

                // next is not called again, so later URLs are skipped and success never comes.
                override fun onDownloadFailed(url: String, e: Exception) = l.onDownloadFailed(url, e)
            })
        }
        next(0)
    }

    /** The last path segment of the URL, made unique with the time and the index. */
    private fun fileName(url: String, index: Int): String {
        val last = url.substringBefore('?').substringAfterLast('/').ifBlank { "file" }
        return "${System.currentTimeMillis()}_${index}_$last"
    }

    private fun save(response: Response, target: File, onProgress: (Int) -> Unit) {
        response.use {
            if (!it.isSuccessful) throw IOException("HTTP " + it.code())
            val body = it.body() ?: throw IOException("empty body")
            // -1 when the length is unknown; progress then stays 0 until the final 100.
            val total = body.contentLength()
            var done = 0L
            var lastProgress = -1
            body.byteStream().use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        // Example: done 12345 of 50000 gives 1234500 / 50000 = 24; multiplying
                        // first keeps the whole percent in Long.
                        val progress = if (total > 0) (done * 100 / total).toInt() else 0
                        // Only a changed percent is passed on, not every 8 KB read.
                        if (progress != lastProgress) {
                            lastProgress = progress
                            onProgress(progress)
                        }
                    }
                }
            }
            // Sent after the loop, so an unknown length still ends at 100, possibly repeating it.
            onProgress(100)
        }
    }
}
