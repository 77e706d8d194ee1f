package com.syrazo.nestle.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Toast
import com.syrazo.nestle.Constant
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

/** Sharing pictures to WeChat through the WeChat OpenSDK. */
object WXUtils {

    enum class WXScene { WXSceneSession, WXSceneTimeline }

    /** Shares what [view] shows now as a picture to a chat or to Moments. */
    fun shareImage(view: View, scene: WXScene) {
        val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        shareBitmap(view.context, bitmap, scene)
    }

    /** Sends [bitmap] with a small thumbnail; false (and a toast) when WeChat did not take it. */
    fun shareBitmap(context: Context, bitmap: Bitmap, scene: WXScene): Boolean {
        val api = WXAPIFactory.createWXAPI(context, Constant.WX_APP_ID)
        api.registerApp(Constant.WX_APP_ID)
        val message = WXMediaMessage(WXImageObject(bitmap))
        val thumbWidth = THUMB_SIZE
        val thumbHeight = maxOf(1, THUMB_SIZE * bitmap.height / maxOf(1, bitmap.width))
        message.thumbData = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true).toJpeg()
        val req = SendMessageToWX.Req()
        req.transaction = "img" + System.currentTimeMillis()
        req.message = message
        req.scene = if (scene == WXScene.WXSceneTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        val sent = api.sendReq(req)
        if (!sent) Toast.makeText(context, "分享失败，请确认已安装微信", Toast.LENGTH_SHORT).show()
        return sent
    }

    private const val THUMB_SIZE = 150

    /** The thumbnail must stay under the SDK's 32 KB limit. */
    private fun Bitmap.toJpeg(): ByteArray {
        var quality = 90
        while (true) {
            val out = ByteArrayOutputStream()
            compress(Bitmap.CompressFormat.JPEG, quality, out)
            if (out.size() <= WXMediaMessage.THUMB_LENGTH_LIMIT || quality <= 10) return out.toByteArray()
            quality -= 20
        }
    }
}
