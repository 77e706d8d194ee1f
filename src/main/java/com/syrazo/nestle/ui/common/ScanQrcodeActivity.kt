/*
 * Reads a QR code either from the live camera preview or from a gallery image. The camera path
 * creates a DefaultCameraScan on the PreviewView with this activity as the callback. It starts the
 * camera when the CAMERA permission is held; otherwise it requests the permission, then restarts
 * on grant or finishes on denial. The gallery path picks one image, compresses it with Luban and
 * decodes the compressed file with ZXing's QRCodeReader. The text is returned as RESULT_OK under
 * CameraScan.SCAN_RESULT. The camera is released in onDestroy.
 */
package com.syrazo.nestle.ui.common

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.camera.view.PreviewView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.king.zxing.CameraScan
import com.king.zxing.DefaultCameraScan
import com.king.zxing.util.PermissionUtils
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.tools.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener
import java.io.File

class ScanQrcodeActivity : BaseActivity(), CameraScan.OnScanResultCallback {

    /**
     * Null until initCameraScan runs, which is why the other methods reach it through ?.
     */
    private var mCameraScan: CameraScan? = null

    /**
     * Request code that onRequestPermissionsResult matches before handling the camera grant.
     */
    private val CAMERA_PERMISSION_REQUEST_CODE = 0X0086

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qrcode)
        initUI()
    }

    private fun initUI() {
        findViewById<ImageView>(R.id.ivFlashlight).setOnClickListener { onClickFlashlight() }
        findViewById<ImageView>(R.id.iv_select).setOnClickListener {PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .isDisplayCamera(false)
            .setImageEngine(GlideEngine.createGlideEngine())
            .setMaxSelectNum(1)
            .setCompressEngine(CompressFileEngine { context: Context?, source: ArrayList<Uri>?, call: OnKeyValueResultCallbackListener? ->
                Luban.with(context).load(source).ignoreBy(100).setCompressListener(object : OnNewCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(source: String?, compressFile: File) {
                        // Maps each source to its compressed path; PictureSelector stores this as
                        // the item's compressPath.
                        call?.onCallback(source, compressFile.absolutePath)
                    }

                    override fun onError(source: String, e: Throwable) {
                        // A null path on error leaves compressPath null, which the null check in
                        // onResult catches.
                        call?.onCallback(source, null)
                    }
                }).launch()
            })
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>) {
                    // Only the first picked item is used, matching setMaxSelectNum(1). The !!
                    // throws if that entry is null.
                    val filePath = result.map { it!!.compressPath }.firstOrNull()
                    // 结果回调
                    if (filePath == null) {
                        showToast("文件获取失败")
                        return
                    }
                    val bitmap = BitmapFactory.decodeFile(filePath)
                    val qrcode = getQRCodeText(bitmap)
                    // A decode failure and an empty payload both end in the same toast; the
                    // activity stays open so the user can retry.
                    if (qrcode.isNullOrEmpty()) {
                        showToast("图片未解析到二维码")
                        return
                    }
                    setResult(RESULT_OK, Intent().putExtra(CameraScan.SCAN_RESULT, qrcode))
                    finish()
                }

                override fun onCancel() {
                }
            })}
        // initCameraScan must run before startCamera, because startCamera uses mCameraScan through
        // ?. and would do nothing while it is null.
        initCameraScan()
        startCamera()
    }

    private fun onClickFlashlight() {
        toggleTorchState()
    }

    private fun initCameraScan() {
        val previewView = findViewById<PreviewView>(R.id.previewView)
        mCameraScan = DefaultCameraScan(this, previewView)
        mCameraScan!!.setOnScanResultCallback(this)
    }

    private fun startCamera() {
        mCameraScan?.apply {
            if (PermissionUtils.checkPermission(this@ScanQrcodeActivity, Manifest.permission.CAMERA)) {
                // Inside apply the CameraScan receiver is closer than the activity, so this call
                // is CameraScan.startCamera, not this private method.
                startCamera()
            } else {
                PermissionUtils.requestPermission(this@ScanQrcodeActivity, Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST_CODE)
            }
        }
    }

    private fun releaseCamera() {
        mCameraScan?.release()
    }

    private fun toggleTorchState() {
        mCameraScan?.apply {
            // The old torch state is read first, so the torch and the icon's selected state both
            // flip to its opposite.
            val isTorch = isTorchEnabled
            enableTorch(!isTorch)
            findViewById<ImageView>(R.id.ivFlashlight)?.apply {
                isSelected = !isTorch
            }
        }
    }

    override fun onScanResultCallback(result: Result?): Boolean {
        // Returns false, so the camera scan result is not marked as handled by this activity.
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            requestCameraPermissionResult(permissions, grantResults)
        }
    }

    private fun requestCameraPermissionResult(permissions: Array<String>, grantResults: IntArray) {
        if (PermissionUtils.requestPermissionsResult(Manifest.permission.CAMERA, permissions, grantResults)) {
            startCamera()
        } else {
            // Denying the camera permission closes the scanner instead of leaving a blank preview.
            finish()
        }
    }

    override fun onDestroy() {
        // The camera is released before super.onDestroy while the scanner is still available.
        releaseCamera()
        super.onDestroy()
    }

    /**
     * Any decode exception, such as no QR code found or a checksum or format error, is caught and
     * turned into null.
     */
    fun getQRCodeText(bitmap: Bitmap): String? {
        try {
            val reader = QRCodeReader()
            val decode = reader.decode(getBinaryBitmap(bitmap))
            return decode.text
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Copies the bitmap's ARGB pixels into an int array for ZXing's luminance source. A 1080×1920
     * image gives 2,073,600 ints. HybridBinarizer then turns the luminance into black and white.
     */
    private fun getBinaryBitmap(source: Bitmap): BinaryBitmap {
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        val bitmapSource = RGBLuminanceSource(width, height, pixels)
        return BinaryBitmap(HybridBinarizer(bitmapSource))
    }

}
