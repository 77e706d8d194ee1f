/*
 * Builds the app's modal dialogs and bottom sheets: alerts, share posters, the app update prompt,
 * home adverts and notices, material downloads, item pickers and date, month and height inputs.
 * Most functions follow one order: inflate a layout into a BaseDialog, fill its views from the
 * passed entity, attach click handlers, then either show the dialog or return it for the caller to
 * show. Selection state lives in locals captured by the handler lambdas and is read only when OK
 * or confirm is tapped. The only outside state read or written is UserInfoManager.store,
 * UserInfoManager.isGrayTheme and Constant.hasCheckVersion. Downloads are handed to DownloadUtils,
 * and sharing goes through WXUtils, which captures a layout_screenCapture view as an image.
 */
package com.syrazo.nestle.tools

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.syrazo.nestle.entity.OrderPreviewEntity
import com.syrazo.nestle.entity.StaffResetEntity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.widget.dialog.AfterLogisticsUploadDialog
import com.syrazo.nestle.widget.dialog.DateSelectDialog
import com.zhusx.core.utils._Bitmaps
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Intents
import com.zhusx.core.utils._Systems
import com.zhusx.core.widget.view._PickerLayoutManager
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.glide.RoundedTopCorners
import com.zhusx.kotlin.toast
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min

/**
 * The object has no fields, so nothing carries over between calls. Each dialog keeps its own state
 * in locals captured by its lambdas, which means two dialogs opened from the same function never
 * share a selection.
 */
object DialogUtils {

    /**
     * Single-button notice. Both texts default to empty strings, and a null passed explicitly
     * shows as empty text. The only button dismisses, and there is no callback.
     */
    fun showAlertDialog(activity: Activity, title: String? = "", message: String? = "") {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_alert)
        dialog._setBackgroundColor(Color.TRANSPARENT)

        dialog.findViewById<TextView>(R.id.tv_title).text = title
        dialog.findViewById<TextView>(R.id.tv_message).text = message

        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The callback runs only from the confirm button, and it runs before dismiss. Cancel dismisses
     * without calling back, and so does any other way the dialog closes.
     */
    fun showAlertDialog2(activity: Activity, message: String, btnText: String? = "确定", callback: () -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_alert2)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<TextView>(R.id.tv_message).text = message
        dialog.findViewById<TextView>(R.id.tv_confirm).text = btnText
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            callback.invoke()
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Works like the plain alert but has a custom button label, no title and no callback.
     */
    fun showAlertDialog3(activity: Activity, message: String?, btnName: String = "确定") {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_alert3)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<TextView>(R.id.tv_message).text = message
        dialog.findViewById<TextView>(R.id.tv_confirm).text = btnName
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Blocking result dialog: cancelable is off, so the back button cannot close it, and its
     * button leaves the current screen.
     */
    fun showStatusDialog(activity: Activity, flag: Int, message: String?) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_alert_warning)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.setCancelable(false)
        // flag values 0, 1 and 2 pick the ok, warn and error icons. Any other value leaves
        // whatever image the layout declares.
        when (flag) {
            0 -> dialog.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_dialog_status_ok)
            1 -> dialog.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_dialog_status_warn)
            2 -> dialog.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_dialog_status_error)
        }
        dialog.findViewById<TextView>(R.id.tv_message).text = message
        // Confirm opens MainActivity with EXTRA_INDEX set to 0, then finishes the calling
        // activity.
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra(Constant.EXTRA_INDEX, 0)
            activity.startActivity(intent)
            activity.finish()
        }
        dialog.show()
    }

    /**
     * Bottom sheet for sharing a store card. Every share or save action captures
     * layout_screenCapture as an image, so whatever is visible inside that view at click time ends
     * up in the picture.
     */
    fun showShareStore(activity: Activity, data: WxStoreEntity) {
        val dialog = BaseDialog(activity, R.style.dialog_base)
        dialog.setContentView(R.layout.dialog_share_store)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)

        val layoutScreen = dialog.findViewById<View>(R.id.layout_screenCapture)

        // Plain concatenation: shopName "Cafe" and shopId 12 give "Cafe(ID:12)". A null field is
        // written as the text null.
        dialog.findViewById<TextView>(R.id.tv_name).text = data.shopName + "(ID:" + data.shopId + ")"

        // The QR code arrives as base64 text and is decoded to a bitmap before Glide displays it.
        Glide.with(activity).load(_Bitmaps.base64ToBitmap(data.qrCodeBase64)).into(dialog.findViewById<ImageView>(R.id.iv_image))

        dialog.findViewById<TextView>(R.id.tv_phone).text = data.phone
        dialog.findViewById<TextView>(R.id.tv_address).text = data.address

        // Session and Timeline are the two WXScene targets. Both buttons capture the same view and
        // close the dialog right after handing off the image.
        dialog.findViewById<View>(R.id.tv_shareWx).setOnClickListener {
            WXUtils.shareImage(layoutScreen, WXUtils.WXScene.WXSceneSession)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
            WXUtils.shareImage(layoutScreen, WXUtils.WXScene.WXSceneTimeline)
            dialog.dismiss()
        }
        // Saves the same captured view to the gallery, confirms with a toast, then closes.
        dialog.findViewById<View>(R.id.tv_save).setOnClickListener {
            _Bitmaps.saveBitmapToGallery(layoutScreen)
            Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Goods poster; a null entity opens nothing. The header comes from the logged-in store and the
     * goods fields come from data, and the whole card is captured from layout_screenCapture for
     * sharing or saving.
     */
    fun showShareGoods(activity: Activity, data: WxGoodsEntity? = null) {
        if (data == null) return
        val dialog = BaseDialog(activity, R.style.dialog_base)
        dialog.setContentView(R.layout.dialog_share_goods)
        dialog._setBackgroundColor(Color.TRANSPARENT)

        // Skipped when there is no current store, which leaves the layout's own header and name.
        // The logo shows ic_store_header while loading, on error and when the URL is null.
        UserInfoManager.store?.let { store ->
            Glide.with(dialog.findViewById<ImageView>(R.id.iv_header))
                    .load(store.shopLogo?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(CircleCrop())
                            .error(R.drawable.ic_store_header)
                            .placeholder(R.drawable.ic_store_header)
                            .fallback(R.drawable.ic_store_header))
                    .into(dialog.findViewById<ImageView>(R.id.iv_header))

            dialog.findViewById<TextView>(R.id.tv_storeName).text = store.shopName
        }

        // Badge flags are compared to the string "1". Any other value, null included, hides the
        // badge.
        if (data.havePackage == "1") {
            dialog.findViewById<View>(R.id.iv_package).visibility = View.VISIBLE
        } else
            dialog.findViewById<View>(R.id.iv_package).visibility = View.GONE

        if (data.haveSpecialOffer == "1") {
            dialog.findViewById<View>(R.id.iv_special).visibility = View.VISIBLE
        } else
            dialog.findViewById<View>(R.id.iv_special).visibility = View.GONE

        // Stamps the current day as a four-digit year followed by a two-digit month and day,
        // separated by dots. The date is taken when the dialog is built, not when it is shared.
        dialog.findViewById<TextView>(R.id.tv_date).text = "商品信息及价格具有时效｜" + SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE).format(Date()) + " 生成"

        // Only the top two corners of the cover are rounded, by 8dp.
        Glide.with(dialog.findViewById<ImageView>(R.id.iv_image))
                .load(data.frontCoverImage.refererUrl())
                .apply(RequestOptions.bitmapTransform(RoundedTopCorners(8.dp)))
                .into(dialog.findViewById<ImageView>(R.id.iv_image))

        dialog.findViewById<TextView>(R.id.tv_name).text = data.goodsName

        Glide.with(dialog.findViewById<ImageView>(R.id.iv_country))
                .load(data.nationalFlagIconUrl?.refererUrl())
                .into(dialog.findViewById<ImageView>(R.id.iv_country))

        Glide.with(dialog.findViewById<ImageView>(R.id.iv_logo))
                .load(data.brandIconUrl?.refererUrl())
                .into(dialog.findViewById<ImageView>(R.id.iv_logo))

        // The QR image is set only when base64 text is present; otherwise the layout's own image
        // stays.
        if (!data.shopQrcodeBase64.isNullOrBlank()) {
            dialog.findViewById<ImageView>(R.id.iv_qr)
                    .setImageBitmap(_Bitmaps.base64ToBitmap(data.shopQrcodeBase64))
        }

        val layoutScreen = dialog.findViewById<View>(R.id.layout_screenCapture)

        // layoutPrice, tvPrice and tvSwitch are shared by the click handlers below.
        // tvSwitch.isSelected is the single flag that says whether the price is masked.
        val layoutPrice = dialog.findViewById<View>(R.id.layout_price)
        val tvPrice = dialog.findViewById<TextView>(R.id.tv_price)
        tvPrice.text = data.priceRetail
        val tvSwitch = dialog.findViewById<View>(R.id.tv_switch)
        // Toggles the mask. When selected, the screen shows five asterisks; when unselected,
        // priceRetail comes back.
        tvSwitch.setOnClickListener {
            tvSwitch.isSelected = !tvSwitch.isSelected
            if (tvSwitch.isSelected) {
                tvPrice.text = "*****"
            } else {
                tvPrice.text = data.priceRetail
            }
        }
        // Before the capture, the switch is hidden, and when the price is masked the whole price
        // block is hidden too. The image therefore carries either the real price or no price at
        // all. Both views are restored right after the share call returns.
        dialog.findViewById<View>(R.id.tv_shareWx).setOnClickListener {
            tvSwitch.visibility = View.GONE
            if (tvSwitch.isSelected)
                layoutPrice.visibility = View.GONE
            WXUtils.shareImage(layoutScreen, WXUtils.WXScene.WXSceneSession)
            if (tvSwitch.isSelected)
                layoutPrice.visibility = View.VISIBLE
            tvSwitch.visibility = View.VISIBLE
            dialog.dismiss()
        }
        // Uses the same hide, capture and restore order for the Timeline target.
        dialog.findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
            tvSwitch.visibility = View.GONE
            if (tvSwitch.isSelected)
                layoutPrice.visibility = View.GONE
            WXUtils.shareImage(layoutScreen, WXUtils.WXScene.WXSceneTimeline)
            if (tvSwitch.isSelected)
                layoutPrice.visibility = View.VISIBLE
            tvSwitch.visibility = View.VISIBLE
            dialog.dismiss()
        }
        // Save hides the same views but runs the capture inside post, a later message on the
        // view's thread. The restore, toast and dismiss all happen in that same posted block.
        // Restoring the views before the post runs would put the switch back into the saved image.
        dialog.findViewById<View>(R.id.tv_save).setOnClickListener {
            tvSwitch.visibility = View.GONE
            if (tvSwitch.isSelected)
                layoutPrice.visibility = View.GONE
            layoutPrice.post {
                _Bitmaps.saveBitmapToGallery(layoutScreen)
                if (tvSwitch.isSelected)
                    layoutPrice.visibility = View.VISIBLE
                tvSwitch.visibility = View.VISIBLE

                Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()

                dialog.dismiss()
            }
        }

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Simpler poster with no badges, flag, brand icon or price mask. It adds a line with the tax
     * and the minimum purchase, taken from goods. A null data opens nothing.
     */
    fun showShareGoods2(activity: Activity, data: WxGoodsEntity? = null, goods: GoodsInfoEntity?) {
        if (data == null) return
        val dialog = BaseDialog(activity, R.style.dialog_base)
        dialog.setContentView(R.layout.dialog_share_goods2)
        dialog._setBackgroundColor(Color.TRANSPARENT)

        UserInfoManager.store?.let { store ->
            Glide.with(dialog.findViewById<ImageView>(R.id.iv_header))
                    .load(store.shopLogo?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(CircleCrop())
                            .error(R.drawable.ic_store_header)
                            .placeholder(R.drawable.ic_store_header)
                            .fallback(R.drawable.ic_store_header))
                    .into(dialog.findViewById<ImageView>(R.id.iv_header))

            dialog.findViewById<TextView>(R.id.tv_storeName).text = store.shopName
        }

        dialog.findViewById<TextView>(R.id.tv_date).text = "商品信息及价格具有时效｜" + SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE).format(Date()) + " 生成"

        Glide.with(dialog.findViewById<ImageView>(R.id.iv_image))
                .load(data.frontCoverImage.refererUrl())
                .apply(RequestOptions.bitmapTransform(RoundedTopCorners(8.dp)))
                .into(dialog.findViewById<ImageView>(R.id.iv_image))

        dialog.findViewById<TextView>(R.id.tv_name).text = data.goodsName

        if (!data.shopQrcodeBase64.isNullOrBlank()) {
            dialog.findViewById<ImageView>(R.id.iv_qr)
                    .setImageBitmap(_Bitmaps.base64ToBitmap(data.shopQrcodeBase64))
        }

        // Plain concatenation: taxes "3.5" and buyCountLower 2 put 3.5 and 2 into the fixed
        // template. A null goods or a null field appears as the text null.
        dialog.findViewById<TextView>(R.id.tv_desc).text = "预估税金：¥" + data.taxes + "起  |  最小起购：" + goods?.buyCountLower

        val layoutScreen = dialog.findViewById<View>(R.id.layout_screenCapture)

        val layoutPrice = dialog.findViewById<View>(R.id.layout_price)
        val tvPrice = dialog.findViewById<TextView>(R.id.tv_price)
        tvPrice.text = data.priceRetail
        dialog.findViewById<View>(R.id.tv_shareWx).setOnClickListener {
            WXUtils.shareImage(layoutScreen, WXUtils.WXScene.WXSceneSession)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
            WXUtils.shareImage(layoutScreen, WXUtils.WXScene.WXSceneTimeline)
            dialog.dismiss()
        }
        // Save defers the capture with post on layoutPrice, as showShareGoods does, though nothing
        // is hidden first here.
        dialog.findViewById<View>(R.id.tv_save).setOnClickListener {
            layoutPrice.post {
                _Bitmaps.saveBitmapToGallery(layoutScreen)
                Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
        }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Static bottom sheet whose only button dismisses it.
     */
    fun showTaxHint(activity: Activity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_tax_hint)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Tapping call hands the number to the dialer through _Intents.dialPhone and leaves the sheet
     * open. Cancel and the close icon dismiss it.
     */
    fun showCallPhone(activity: Activity, phone: String?) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_call_phone)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.tv_phone).text = phone
        dialog.findViewById<TextView>(R.id.tv_call).setOnClickListener { _Intents.dialPhone(it.context, phone) }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Shows nothing when data is null or isNeedUpdate is false. getAppUpdate checks the same two
     * conditions and returns null in those cases, so the ?. call only guards that null.
     */
    fun showAppUpdate(activity: Activity, data: VersionEntity?) {
        if (data == null) return
        if (!data.isNeedUpdate) return
        val dialog = getAppUpdate(activity, data)
        dialog?.show()
    }

    /**
     * Builds the update dialog without showing it. isForceUpdate decides whether the dialog can be
     * closed, and isApk chooses between an in-app download and opening url in another app. In both
     * cases url must be non-blank before anything starts.
     */
    fun getAppUpdate(activity: Activity, data: VersionEntity?): Dialog? {
        if (data == null) return null
        if (!data.isNeedUpdate) return null
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_app_update)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<TextView>(R.id.tv_version).text = "V" + data.appVersion
        dialog.findViewById<TextView>(R.id.tv_message).text = data.description

        val ivClose = dialog.findViewById<View>(R.id.iv_close)
        // Forced update: the close icon is gone and the back button is ignored, so updating is the
        // only way out. An optional update allows both.
        if (data.isForceUpdate) {
            ivClose.visibility = View.GONE
            dialog.setCancelable(false)
        } else {
            ivClose.visibility = View.VISIBLE
            dialog.setCancelable(true)
        }
        // Only the close icon sets hasCheckVersion. Closing an optional update with the back
        // button leaves it untouched.
        ivClose.setOnClickListener {
            Constant.hasCheckVersion = true
            dialog.dismiss()
        }

        val progressLayout = dialog.findViewById<View>(R.id.layout_progress)
        val toolsLayout = dialog.findViewById<View>(R.id.layout_tools)
        val progressBar = dialog.findViewById<ProgressBar>(R.id.progress)
        // APK path: downloads into a file named after the version, so appVersion 2.1 gives
        // 2.1.apk, then starts the installer with that file's path.
        if (data.isApk) {
            dialog.findViewById<View>(R.id.tv_update).setOnClickListener {
                if (data.url.isNullOrBlank()) {
                    Toast.makeText(activity, "下载地址不存在", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // While downloading, the dialog is locked. Progress is shown, the close icon and
                // buttons are hidden and cancel is off, so a second download cannot start from
                // this dialog.
                progressLayout.visibility = View.VISIBLE
                ivClose.visibility = View.GONE
                toolsLayout.visibility = View.GONE
                dialog.setCancelable(false)
                DownloadUtils.download(data.url!!, data.appVersion + ".apk", object : DownloadUtils.OnDownloadListener {
                    override fun onDownloadSuccess(url: String, file: File) {
                        reset()
                        _Intents.startInstallAPK(activity, file.path)
                    }

                    override fun onDownloading(url: String, progress: Int) {
                        // Passes the listener's progress value to the bar unchanged.
                        progressBar.progress = progress
                    }

                    // A failure only restores the buttons. No message is shown, and the user can
                    // tap update again.
                    override fun onDownloadFailed(url: String, e: Exception) {
                        reset()
                    }

                    // Returns the layout to its pre-download state and re-applies the same
                    // force-update rule used at creation.
                    private fun reset() {
                        progressLayout.visibility = View.GONE
                        toolsLayout.visibility = View.VISIBLE
                        if (data.isForceUpdate) {
                            ivClose.visibility = View.GONE
                            dialog.setCancelable(false)
                        } else {
                            ivClose.visibility = View.VISIBLE
                            dialog.setCancelable(true)
                        }
                    }
                })
            }
        } else {
            // Non-APK path: hands url to whichever app handles ACTION_VIEW and keeps the dialog
            // open.
            dialog.findViewById<View>(R.id.tv_update).setOnClickListener {
                if (data.url.isNullOrBlank()) {
                    Toast.makeText(activity, "下载地址不存在", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                activity.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(data.url)))
            }
        }
        return dialog
    }

    /**
     * Shows the reset account and its plaintext password. Copy puts only the password on the
     * clipboard, then closes.
     */
    fun showStaffSuccess(activity: Activity, data: StaffResetEntity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_staff_success)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.tv_account).text = "账号：" + data.phone
        dialog.findViewById<TextView>(R.id.tv_pwd).text = "密码：" + data.pwdPlain
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_copy).setOnClickListener {
            _Systems.copy(activity, data.pwdPlain)
            Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Delegates to DateSelectDialog. Its callback value is cast to a String array and elements 0
     * and 1 are passed on, so that dialog must deliver at least two strings. The dismiss listener,
     * if given, runs however the dialog closes.
     */
    fun showSelectDate(activity: Activity, dismiss: DialogInterface.OnDismissListener? = null, callback: (String, String) -> Unit) {
        val dialog = DateSelectDialog(activity)
        dialog._setOnCallBackListener { _, date ->
            callback((date as Array<String>)[0], date[1])
        }
        dialog.setOnDismissListener(dismiss)
        dialog.show()
    }

    /**
     * Returns the splash advert dialog unshown, leaving the caller to decide when to show it.
     */
    fun getHomeScreen(activity: Activity, item: HomeEntity.BannerAdvert): Dialog {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_home_screen)
        // Gray theme: a color matrix with saturation 0 turns every pixel gray. It is set as the
        // paint of a hardware layer on the whole decor view, so all child views are filtered at
        // once.
        dialog.window?.decorView?.apply {
            if (UserInfoManager.isGrayTheme) {
                val paint = Paint()
                val cm = ColorMatrix()
                cm.setSaturation(0f)
                paint.colorFilter = ColorMatrixColorFilter(cm)
                setLayerType(View.LAYER_TYPE_HARDWARE, paint)
            }
        }
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.CENTER)
        // CenterCrop runs before RoundedCorners, so the 16dp corners are cut from the
        // already-cropped image.
        Glide.with(dialog.findViewById<ImageView>(R.id.iv_image))
                .load(item.adFrontCoverImage?.refererUrl())
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(16.dp))))
                .into(dialog.findViewById<ImageView>(R.id.iv_image))
        // The advert runs its own click action with the tapped view, then the dialog closes.
        dialog.findViewById<ImageView>(R.id.iv_image).setOnClickListener {
            item.clickAdvert(it)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        return dialog
    }

    /**
     * Notice dialog, also returned unshown, with the same grayscale option. Cancel is off, so
     * confirm is the only way to close it.
     */
    fun getHomeNotify(activity: Activity, data: HomeEntity.BannerAdvert): Dialog {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_home_notice)
        dialog.window?.decorView?.apply {
            if (UserInfoManager.isGrayTheme) {
                val paint = Paint()
                val cm = ColorMatrix()
                cm.setSaturation(0f)
                paint.colorFilter = ColorMatrixColorFilter(cm)
                setLayerType(View.LAYER_TYPE_HARDWARE, paint)
            }
        }
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.setCancelable(false)
        // A transparent WebView background, plus alpha 0 on any background drawable, lets the
        // dialog's own background show behind the HTML.
        val tvNotify = dialog.findViewById<WebView>(R.id.tv_notify)
        tvNotify.setBackgroundColor(Color.TRANSPARENT)
        tvNotify.background?.alpha = 0
        // noticeContent is placed inside a body with margin and padding 0, so the markup starts at
        // the WebView's edges.
        tvNotify.loadDataWithBaseURL(null, "<html><body style=\"margin:0;padding:0\">" + data.noticeContent + "</body></html>", "text/html", "UTF-8", null)
        // Reports the advert id through Api.ConfirmNotice and dismisses at once, without waiting
        // for the response.
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            LoadData<Void>(Api.ConfirmNotice)._refreshData("advId" to data.id)
            dialog.dismiss()
        }
        return dialog
    }

    fun showMaterialSuccess(activity: Activity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_material_success)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Blocking loading overlay, shown and made non-cancelable before the download starts. The
     * listener receives the progress label, the activity and the dialog, which are the only
     * handles on this overlay once the function returns.
     */
    fun showMaterialDownload(activity: Activity, list: MutableList<String>) {
        val dialog = BaseDialog(activity, R.style.dialog_loading)
        dialog.setContentView(R.layout.dialog_loading)
        dialog._initFullTransparent()
        dialog.setCancelable(false)
        dialog.show()
        DownloadUtils.download(list, MaterialDownloadListener(dialog.findViewById(R.id.tv_progress), activity, dialog))
    }

    /**
     * An empty or missing image list shows a toast and opens nothing. Otherwise a blocking loading
     * overlay is shown, and which images are downloaded depends on type.
     */
    fun showMaterialShareOrDownload(activity: Activity, type: Int, item: MaterialListEntity.Item, data: MaterialQRCodeEntity?) {
        if (item.imageList.isNullOrEmpty()) {
            activity.toast("素材不存在")
            return
        }
        val dialog = BaseDialog(activity, R.style.dialog_loading)
        dialog.setContentView(R.layout.dialog_loading)
        dialog._initFullTransparent()
        dialog.setCancelable(false)
        dialog.show()
        val list = ArrayList<String>()
        // type 0 downloads every image. Types 1 and 2, the same numbers showShareMaterial reports
        // for its two share buttons, take only the first image. Any other type passes an empty
        // list.
        when (type) {
            0 -> list.addAll(item.imageList!!)
            1 -> list.add(item.imageList!!.first())
            2 -> list.add(item.imageList!!.first())
        }
        DownloadUtils.download(list, MaterialShareOrDownloadListener(data, activity, type, dialog.findViewById(R.id.tv_progress), item, dialog))
    }

    /**
     * Generic bottom picker. A null or empty list shows a toast instead of a dialog. current
     * preselects a value and may be null.
     */
    fun <T> selectItem(activity: Activity, title: String, list: List<T>?, current: T? = null, callback: (T) -> Unit) {
        if (list.isNullOrEmpty()) {
            activity.toast("无可选择项")
            return
        }
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_select_item)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.tv_title).text = title
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        // One mutable holder is shared by the adapter and the OK button. The adapter gets this
        // same object, and OK reads element when clicked, so the value stored there at that moment
        // is what callback receives.
        val item = Ref.ObjectRef<T>()
        item.element = current
        // The list and the holder are cast to Any-typed forms for the non-generic adapter. The
        // casts are unchecked, so element is read back as T without a runtime check.
        dialog.findViewById<RecyclerView>(R.id.rv_list).adapter = list.let { SelectItemAdapter(it as MutableList<Any>, item as Ref.ObjectRef<Any?>) }
        dialog.findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // With no preselection and nothing stored yet, OK shows a toast and keeps the dialog
            // open.
            if (item.element == null) {
                activity.toast("请选择")
                return@setOnClickListener
            }
            callback.invoke(item.element!!)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Read-only coupon list for a product; both close and confirm just dismiss.
     */
    fun showGoodsCoupon(activity: Activity, data: GoodsInfoEntity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_goods_coupon)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<RecyclerView>(R.id.rv_list).adapter = GoodsCouponAdapter(data.couponList)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Order coupon list. A null preview gives an empty list, and the amount line is plain
     * concatenation, so a null data or discountCoupon shows -¥null.
     */
    fun showOrderCoupon(activity: Activity, data: OrderPreviewEntity?) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_order_coupon)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<RecyclerView>(R.id.rv_list).adapter = OrderCouponAdapter(data?.couponList.orEmpty().toMutableList())
        dialog.findViewById<TextView>(R.id.tv_money).text = "-¥" + data?.discountCoupon
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }


    /**
     * Two-option chooser in which rb_1 and rb_2 act as a radio pair through isSelected. Neither
     * option starts selected.
     */
    fun showAfterWay(activity: Activity, orderStatus: String?, callback: ((Int) -> Unit)) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_after_way)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }

        val rb1 = dialog.findViewById<View>(R.id.rb_1)
        val rb2 = dialog.findViewById<View>(R.id.rb_2)

        rb1.setOnClickListener {
            rb1.isSelected = true
            rb2.isSelected = false
        }
        rb2.setOnClickListener {
            rb1.isSelected = false
            rb2.isSelected = true
        }
        // OK reports 0 for rb_1 and 1 for rb_2. With neither selected, it closes without calling
        // back.
        dialog.findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            if (rb1.isSelected) {
                callback.invoke(0)
            } else if (rb2.isSelected) {
                callback.invoke(1)
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Wraps AfterLogisticsUploadDialog. Any callback event from it, whatever its arguments,
     * triggers callback.
     */
    fun showUploadLogistics(activity: BaseActivity, refundOrderSn: String, refundFreight: String?, callback: () -> Unit) {
        val dialog = AfterLogisticsUploadDialog(activity)
        dialog._setOnCallBackListener { _: Int, _: Any? ->
            callback.invoke()
        }
        dialog.showDialog(refundOrderSn, refundFreight)
    }

    /**
     * Confirm closes the dialog and finishes the calling activity; cancel only closes the dialog.
     */
    fun showVisitorLogin(activity: Activity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_visitor_login)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            activity.finish()
        }
        dialog.show()
    }

    /**
     * Reports 1 for the session share button and 2 for the timeline button, matching types 1 and 2
     * of showMaterialShareOrDownload. Close reports nothing.
     */
    fun showShareMaterial(activity: Activity, callback: (Int) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_share_material_select)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_shareWx).setOnClickListener {
            callback.invoke(1)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
            callback.invoke(2)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Year and month wheel. Years run from 2018 to the current year. The selection lives in two
     * local vars that the wheel listeners update and the OK button reads.
     */
    fun showSelectMonth(activity: Activity, title: String, callback: (Int, Int) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_select_month)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.tv_title).text = title

        val date = Calendar.getInstance()
        val currentYear = date.get(Calendar.YEAR)
        val currentMonth = date.get(Calendar.MONTH)
        var selectedYear = currentYear
        // Calendar.MONTH is zero-based, the callback reports 1..12
        var selectedMonth = currentMonth + 1

        // Position maps straight to year, starting at 2018. If the current year is Y, the list
        // holds Y-2017 entries, and the last one, at position Y-2018, is Y.
        val layoutYear = _PickerLayoutManager(activity, RecyclerView.VERTICAL, false, 5, 0.3f, 0.8f)
        layoutYear._setOnSelectedViewListener { _, position ->
            selectedYear = 2018 + position
        }
        dialog.findViewById<RecyclerView>(R.id.rv_year).layoutManager = layoutYear
        dialog.findViewById<RecyclerView>(R.id.rv_year).adapter = YearAdapter((2018..currentYear).map { it.toString() })

        // Month positions 0 to 11 become months 1 to 12.
        val layoutMonth = _PickerLayoutManager(activity, RecyclerView.VERTICAL, false, 5, 0.3f, 0.8f)
        layoutMonth._setOnSelectedViewListener { _, position ->
            selectedMonth = position + 1
        }
        dialog.findViewById<RecyclerView>(R.id.rv_month).layoutManager = layoutMonth
        dialog.findViewById<RecyclerView>(R.id.rv_month).adapter = MonthAdapter((1..12).map { it.toString() })

        // Scrolls both wheels to today. If no listener fires, OK still reports the current year
        // and month from the starting values.
        dialog.findViewById<RecyclerView>(R.id.rv_year).smoothScrollToPosition(currentYear - 2018)
        // abs leaves the zero-based month unchanged, since it is already 0 to 11, so the month
        // wheel lands on position currentMonth.
        dialog.findViewById<RecyclerView>(R.id.rv_month).smoothScrollToPosition(abs(currentMonth))

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        // Reports the year and the 1-based month; the third month row gives 3.
        dialog.findViewById<View>(R.id.tv_ok).setOnClickListener {
            callback.invoke(selectedYear, selectedMonth)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Year, month and day wheel covering the current year and the seven before it. curDate mirrors
     * the wheels so OK can reject a date later than now, and the day list is resized when a month
     * of a different length is picked.
     */
    fun showSelectDay(activity: Activity, title: String, callback: (Int, String, String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_select_day)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.tv_title).text = title

        val date = Calendar.getInstance()
        val currentYear = date.get(Calendar.YEAR)
        val currentMonth = date.get(Calendar.MONTH)
        val currentDay = date.get(Calendar.DAY_OF_MONTH)

        var selectYear = currentYear
        var selectMonth = currentMonth + 1
        var selectDay = currentDay
        val curDate = Calendar.getInstance()
        // The day list starts with the current month's length, so a 30-day month gives 30 entries.
        val max = date.getActualMaximum(Calendar.DAY_OF_MONTH)
        val dayAdapter = DayAdapter((1..max).map { it.toString() })
        val layoutYear = _PickerLayoutManager(activity, RecyclerView.VERTICAL, false, 5, 0.3f, 0.8f)
        // Year position 0 is currentYear-7, so the eight rows cover currentYear-7 to currentYear.
        layoutYear._setOnSelectedViewListener { _, position ->
            selectYear = currentYear - 7 + position
            curDate.set(Calendar.YEAR, selectYear)
        }
        dialog.findViewById<RecyclerView>(R.id.rv_year).layoutManager = layoutYear
        dialog.findViewById<RecyclerView>(R.id.rv_year).adapter = YearAdapter((currentYear - 7..currentYear).map { it.toString() })

        val layoutMonth = _PickerLayoutManager(activity, RecyclerView.VERTICAL, false, 5, 0.3f, 0.8f)
        // Ignores reports for the month already selected. This keeps the initial scroll to the
        // current month from resetting the chosen day.
        layoutMonth._setOnSelectedViewListener { _, position ->
            val month = position + 1
            if (selectMonth == month) return@_setOnSelectedViewListener
            selectMonth = month
            val d = curDate.get(Calendar.DAY_OF_MONTH)
            // The day is moved to 1 before the month changes so the lenient Calendar cannot roll
            // over: from day 31, switching directly to a 30-day month would spill into the month
            // after. The old day is then clamped to the new month's maximum, so 31 becomes 28 in a
            // non-leap February.
            curDate.set(Calendar.DAY_OF_MONTH, 1)
            curDate.set(Calendar.MONTH, position)
            val dMax = curDate.getActualMaximum(Calendar.DAY_OF_MONTH)
            curDate.set(Calendar.DAY_OF_MONTH, min(d, dMax))
            selectDay = curDate.get(Calendar.DAY_OF_MONTH)
            // The day adapter is rebuilt only when the length differs, so switching between two
            // 31-day months leaves it untouched.
            if (dMax != dayAdapter.itemCount)
                dayAdapter._setItemToUpdate((1..dMax).map { it.toString() })
        }
        dialog.findViewById<RecyclerView>(R.id.rv_month).layoutManager = layoutMonth
        dialog.findViewById<RecyclerView>(R.id.rv_month).adapter = MonthAdapter((1..12).map { it.toString() })

        // Day positions 0 to n-1 become days 1 to n, and the day is copied into curDate.
        val layoutDay = _PickerLayoutManager(activity, RecyclerView.VERTICAL, false, 5, 0.3f, 0.8f)
        layoutDay._setOnSelectedViewListener { _, position ->
            selectDay = position + 1
            curDate.set(Calendar.DAY_OF_MONTH, selectDay)
        }
        dialog.findViewById<RecyclerView>(R.id.rv_day).layoutManager = layoutDay
        dialog.findViewById<RecyclerView>(R.id.rv_day).adapter = dayAdapter

        // currentYear - (currentYear - 7) is always 7, the last of the eight year rows. The day
        // wheel scrolls to currentDay - 1 because its rows start at day 1.
        dialog.findViewById<RecyclerView>(R.id.rv_year).smoothScrollToPosition(currentYear - (currentYear - 7))
        dialog.findViewById<RecyclerView>(R.id.rv_month).smoothScrollToPosition(currentMonth)
        dialog.findViewById<RecyclerView>(R.id.rv_day).smoothScrollToPosition(currentDay - 1)

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_ok).setOnClickListener {
            // Compares full instants, time of day included, against now. curDate starts at the
            // moment the dialog was built, so today's date is accepted.
            if (curDate.time > Calendar.getInstance().time) {
                activity.toast("宝宝这时候还没出生呢~")
                return@setOnClickListener
            }
            // Zero-pads month and day to two digits: 3 becomes "03" and 12 stays "12". The year is
            // passed as an Int.
            val m = if (selectMonth > 9) selectMonth.toString() else ("0" + selectMonth)
            val d = if (selectDay > 9) selectDay.toString() else ("0" + selectDay)
            callback.invoke(selectYear, m, d)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Static example dialog whose only button dismisses it.
     */
    fun showTopicDemo(activity: Activity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_topic_demo)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Static hint dialog whose only button dismisses it.
     */
    fun showCheckHeight(activity: Activity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_check_height)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Numeric keypad for a height value. The digit and point keys edit tvValue, clear empties it,
     * and confirm reports it with one decimal.
     */
    fun showInputHeight(activity: Activity, callback: (String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_input_height)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        val tvValue = dialog.findViewById<TextView>(R.id.tv_value)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // Empty text shows a toast and keeps the dialog open. Otherwise the value is
            // reformatted with exactly one decimal, so "98" becomes "98.0" and "98.5" stays.
            val height = tvValue.text.toString()
            if (height.isNullOrEmpty()) {
                activity.toast("请输入宝宝身高")
                return@setOnClickListener
            }
            callback.invoke(if (height.isBlank()) "" else DecimalFormat("0.0").format(_Doubles.toDouble(height)))
            dialog.dismiss()
        }
        // Shared by the ten digit keys. It first applies the length limits, then appends the key's
        // digit, then normalizes the text.
        val clickListener = View.OnClickListener {
            val value = tvValue.text.toString()
            if (value.contains(".")) {
                // Counts the digits after the point. For "98." the count is 3-2-1 = 0, so one more
                // digit is accepted; for "98.5" it is 1, and the key is ignored.
                if (value.length - value.lastIndexOf(".") - 1 >= 1)
                //小数至多保留 1位
                    return@OnClickListener
            } else if (value.length >= 3) {    //整数部分至多保留3位
                return@OnClickListener
            }
            when (it.id) {
                R.id.tv_0 -> tvValue.append("0")
                R.id.tv_1 -> tvValue.append("1")
                R.id.tv_2 -> tvValue.append("2")
                R.id.tv_3 -> tvValue.append("3")
                R.id.tv_4 -> tvValue.append("4")
                R.id.tv_5 -> tvValue.append("5")
                R.id.tv_6 -> tvValue.append("6")
                R.id.tv_7 -> tvValue.append("7")
                R.id.tv_8 -> tvValue.append("8")
                R.id.tv_9 -> tvValue.append("9")
            }
            // Normalizing with "0.#" drops leading zeros and a trailing zero decimal: "05" becomes
            // "5" and "98.0" becomes "98". The text "0.0" is left alone, since formatting it would
            // give "0".
            val v = tvValue.text.toString()
            if (v != "0.0")
                tvValue.text = DecimalFormat("0.#").format(_Doubles.toDouble(v))
        }
        dialog.findViewById<View>(R.id.tv_0).setOnClickListener(clickListener)
        dialog.findViewById<View>(R.id.tv_1).setOnClickListener(clickListener)
        dialog.findViewById<View>(R.id.tv_2).setOnClickListener(clickListener)
        dialog.findViewById<View>(R.id.tv_3).setOnClickListener(clickListener)
        dialog.findViewById<View>(R.id.tv_4).setOnClickListener(clickListener)
        dialog.findViewById<View>(R.id.tv_5).setOnClickListener(clickListener)
        dialog.findViewById<View>(R.id.tv_6).setOnClickListener(clickListener)
        dialog.findViewById<View>(R.id.tv_7).setOnClickListener(clickListener)
        dialog.findViewById<View>(R.id.tv_8).setOnClickListener(clickListener)
        dialog.findViewById<View>(R.id.tv_9).setOnClickListener(clickListener)
        // Adds a point only if there is none yet. This key is not subject to the three-digit
        // limit.
        dialog.findViewById<View>(R.id.tv_point).setOnClickListener {
            val value = tvValue.text.toString()
            if (value.contains(".")) return@setOnClickListener
            tvValue.append(".")
        }
        // Clear empties the text, which lifts both length limits again.
        dialog.findViewById<View>(R.id.tv_clear).setOnClickListener {
            tvValue.text = ""
        }
        dialog.show()
    }

}
