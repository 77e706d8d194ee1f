/*
 * Reacts to a list download's callbacks. Progress is written into the text view as files arrive.
 * The loading dialog stays open until every file has been saved, and on failure it closes before
 * the toast.
 */
package com.syrazo.nestle.tools

import android.app.Activity
import android.graphics.BitmapFactory
import android.widget.TextView
import android.widget.Toast
import com.syrazo.nestle.base.BaseDialog
import com.zhusx.core.utils._Bitmaps
import java.io.File

/**
 * Downloads material pictures with their progress in [progressView], saves them to the gallery,
 * closes the loading [dialog] and tells the user.
 */
class MaterialDownloadListener(
    private val progressView: TextView,
    private val activity: Activity,
    private val dialog: BaseDialog
) : DownloadUtils.OnDownloadListListener {

    override fun onDownloading(index: Int, count: Int, progress: Int) {
        // index is zero-based, so the first of three files at 40% shows 1/3 and 40%.
        progressView.text = "下载中 ${index + 1}/$count  $progress%"
    }

    override fun onDownloadSuccess(files: List<File>) {
        // A file that does not decode as a bitmap is skipped without notice.
        files.forEach { file ->
            BitmapFactory.decodeFile(file.path)?.let { _Bitmaps.saveBitmapToGallery(activity, it) }
        }
        dialog.dismiss()
        // No success dialog is shown on an activity that is already finishing.
        if (!activity.isFinishing) DialogUtils.showMaterialSuccess(activity)
    }

    override fun onDownloadFailed(url: String, e: Exception) {
        dialog.dismiss()
        Toast.makeText(activity, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show()
    }
}
