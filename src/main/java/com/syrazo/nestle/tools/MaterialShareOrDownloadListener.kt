/*
 * Turns a finished download into gallery saves or a WeChat share. The loading dialog closes first.
 * Every file is then decoded and passed through withQrCode, and the pictures that remain lead
 * either to a toast or to the action chosen by type. Progress and failure texts also differ by
 * type: type 0 counts files, while the other types show only a percentage.
 */
package com.syrazo.nestle.tools

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.widget.TextView
import android.widget.Toast
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.zhusx.core.utils._Bitmaps
import java.io.File

/**
 * Downloads a material's pictures, then by [type]: 0 saves them all to the gallery, 1 shares the
 * first to a WeChat chat, 2 to WeChat Moments. When [data] holds the material's QR code and the material
 * shows it ([MaterialListEntity.Item.isShowQrCode] 1), it is drawn into the lower right corner of
 * each picture.
 */
class MaterialShareOrDownloadListener(
    private val data: MaterialQRCodeEntity?,
    private val activity: Activity,
    private val type: Int,
    private val progressView: TextView,
    private val item: MaterialListEntity.Item,
    private val dialog: BaseDialog
) : DownloadUtils.OnDownloadListListener {

    override fun onDownloading(index: Int, count: Int, progress: Int) {
        progressView.text = if (type == 0) "下载中 ${index + 1}/$count  $progress%" else "准备分享 $progress%"
    }

    override fun onDownloadSuccess(files: List<File>) {
        dialog.dismiss()
        // Files that fail to decode are dropped, so an empty list here means that no file could be
        // read.
        val pictures = files.mapNotNull { BitmapFactory.decodeFile(it.path)?.let(::withQrCode) }
        if (pictures.isEmpty()) {
            Toast.makeText(activity, "素材不存在", Toast.LENGTH_SHORT).show()
            return
        }
        // A type other than 0, 1 or 2 does nothing beyond closing the dialog.
        when (type) {
            0 -> {
                pictures.forEach { _Bitmaps.saveBitmapToGallery(activity, it) }
                if (!activity.isFinishing) DialogUtils.showMaterialSuccess(activity)
            }
            1 -> WXUtils.shareBitmap(activity, pictures.first(), WXUtils.WXScene.WXSceneSession)
            2 -> WXUtils.shareBitmap(activity, pictures.first(), WXUtils.WXScene.WXSceneTimeline)
        }
    }

    override fun onDownloadFailed(url: String, e: Exception) {
        dialog.dismiss()
        Toast.makeText(activity, if (type == 0) "下载失败，请稍后重试" else "分享失败，请稍后重试", Toast.LENGTH_SHORT).show()
    }

    private fun withQrCode(picture: Bitmap): Bitmap {
        if (item.isShowQrCode() != 1) return picture
        // The picture comes back unchanged when data or its base64 is missing or blank, or when
        // base64ToBitmap gives null.
        val qr = data?.qrCodeBase64?.takeIf { it.isNotBlank() }?.let { _Bitmaps.base64ToBitmap(it) } ?: return picture
        // Drawing happens on a mutable ARGB_8888 copy, so the decoded source bitmap is left as it
        // was.
        val out = picture.copy(Bitmap.Config.ARGB_8888, true)
        val size = minOf(out.width, out.height) / 4
        val margin = size / 10
        val canvas = Canvas(out)
        // For a 1000x800 picture, size is 200 and margin is 20. The box then spans 760 to 980
        // across and 560 to 780 down: a 220-pixel white square ending 20 pixels from the right and
        // bottom edges.
        val box = Rect(out.width - size - margin * 2, out.height - size - margin * 2, out.width - margin, out.height - margin)
        canvas.drawRect(box, Paint().apply { color = Color.WHITE })
        // The code is scaled into the box inset by margin / 2 on each side, which is 200 by 200
        // pixels in that example, leaving a white border around it.
        canvas.drawBitmap(qr, null, Rect(box.left + margin / 2, box.top + margin / 2, box.right - margin / 2, box.bottom - margin / 2), null)
        return out
    }
}
