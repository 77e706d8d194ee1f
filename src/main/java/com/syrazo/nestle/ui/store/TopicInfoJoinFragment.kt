/*
 * Shows a topic sign-up screen and lets the user upload a display photo for it and submit that
 * photo. The screen is built from the externally assigned data field. The status and signUpFlag
 * values choose between an upload panel (layout_1) and a poster panel (layout_2). A picked photo
 * goes through uploadData, and the returned file URL is kept in displayUrl until tv_confirm sends
 * it through submitData. On a successful submit, the hosting TopicInfoActivity reloads, which is
 * how the screen moves to its signed-up state.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.loadRoundImageDoInvalidate
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Bitmaps
import com.zhusx.core.utils._Views
import com.zhusx.core.widget.view._FrameLayout
import com.zhusx.core.widget.view._ImageView
import com.zhusx.kotlin.dp

/**
 * Clicks from every button arrive in the single onClick override, because each listener is
 * registered with this fragment.
 */
class TopicInfoJoinFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_topic_join, container, false)
    }

    /**
     * initView runs before initRequest, and both run synchronously here. So the lateinit loaders
     * exist before any click or photo result can reach onSelectPhotoForResult or tv_confirm.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    /**
     * Must be assigned before onViewCreated, because initView reads it only once. If it is still
     * null, the listeners are attached but no layout branch runs, so the inflated defaults stay on
     * screen.
     */
    var data: TopicInfoEntity? = null
    /**
     * Holds the photo URL that tv_confirm will submit. It is seeded from data.displayUrl when a
     * photo already exists, replaced by each successful upload, and set to null by tv_delete.
     */
    private var displayUrl: String? = null
    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var submitData: LoadData<Void?>

    /**
     * Both loaders are tied to this fragment. Their listeners only handle the success path in
     * __onComplete.
     */
    private fun initRequest() {
        uploadData = LoadData<UploadEntity>(Api.UploadFile, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this@TopicInfoJoinFragment) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {

                    // The uploaded file's URL becomes the value that is submitted later. The steps
                    // below mirror the already-uploaded branch of initView: delete and confirm are
                    // enabled, the upload prompt is hidden and the image is shown.
                    displayUrl = result.data.fileUrl
                    requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tv_confirm).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tv_upload).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_upload).loadRoundImageDoInvalidate(displayUrl)
                    requireView().findViewById<ImageView>(R.id.iv_upload).visibility = View.VISIBLE

                }
            })
        }

        // Result type is Void?, so only the response message is used.
        submitData = LoadData<Void?>(Api.TopicUpload, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void?>(this@TopicInfoJoinFragment) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void?>) {
                    // The screen is refreshed through the activity's loader instead of being
                    // changed here. If the fragment is hosted by any other activity, only the
                    // toast appears.
                    showToast(result.message)
                    (activity as? TopicInfoActivity)?.loadData?._reLoadData()
                }
            })
        }

    }

    /**
     * Toggles each view's visibility explicitly in every branch, so each status shows one
     * consistent set. When status is not "1", "2" or "3", no visibility is changed.
     */
    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_demo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_upload).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_save).setOnClickListener(this)

        // Common to every status: the cover image is cropped with 8dp corners, and the date line
        // joins startTime and endTime with " ~ ".
        data?.let {
            val ivImage = requireView().findViewById<ImageView>(R.id.iv_image)
            Glide.with(ivImage).load(it.frontCoverImage?.refererUrl())
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                .into(ivImage)
            requireView().findViewById<TextView>(R.id.tv_date).text = "活动时间：${it.startTime} ~ ${it.endTime}"
            // Status "1" is in progress, "2" has ended and "3" has not started, per the inline
            // comments. Inside the first two, signUpFlag "1" means the poster panel is shown
            // instead of the upload panel.
            when (it.status) {
                "1" -> { //进行中
                    // Signed up: layout_2 is a poster made of the poster background, the submitted
                    // photo at 10dp corners, the shop name, the store address and a QR code. Only
                    // tv_save is offered, so the poster can be saved.
                    if (it.signUpFlag == "1") {
                        requireView().findViewById<LinearLayout>(R.id.layout_1).visibility = View.GONE
                        requireView().findViewById<_FrameLayout>(R.id.layout_2).visibility = View.VISIBLE
                        val ivBackground = requireView().findViewById<ImageView>(R.id.iv_background)
                        Glide.with(ivBackground).load(it.frontPosterImage?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                            .into(ivBackground)
                        val ivBigImage = requireView().findViewById<_ImageView>(R.id.iv_bigImage)
                        Glide.with(ivBigImage).load(it.displayUrl?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(10.dp()))))
                            .into(ivBigImage)
                        requireView().findViewById<TextView>(R.id.tv_name).text = it.shopName
                        // The inner it is the store, which shadows the topic. The address is the
                        // three area names and the address joined with no separator, and it is
                        // left unset when no store is loaded.
                        UserInfoManager.store?.let {
                            requireView().findViewById<TextView>(R.id.tv_address).text = "${it.areaName1}${it.areaName2}${it.areaName3}${it.address}"
                        }
                        // The QR code is decoded from the Base64 string in the topic data, not
                        // loaded by URL.
                        requireView().findViewById<ImageView>(R.id.iv_QRCode).setImageBitmap(_Bitmaps.base64ToBitmap(it.qrCodeBase64))

                        requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
                        requireView().findViewById<_FrameLayout>(R.id.layout_2).visibility = View.GONE
                        // Not signed up: the upload panel is shown, and the delete/confirm state
                        // depends on whether a photo URL already exists.
                        requireView().findViewById<LinearLayout>(R.id.layout_upload).visibility = View.VISIBLE
                        if (it.displayUrl.isNullOrEmpty()) { //未上传
                            requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = false
                            requireView().findViewById<TextView>(R.id.tv_confirm).isEnabled = false
                            requireView().findViewById<ImageView>(R.id.iv_upload).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_upload).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = true
                            requireView().findViewById<TextView>(R.id.tv_confirm).isEnabled = true
                            // Seeds displayUrl, so confirming without a new upload resubmits the
                            // existing photo.
                            displayUrl = it.displayUrl
                            requireView().findViewById<ImageView>(R.id.iv_upload).visibility = View.VISIBLE
                            val ivUpload = requireView().findViewById<ImageView>(R.id.iv_upload)
                            Glide.with(ivUpload).load(it.displayUrl?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                                .into(ivUpload)
                            requireView().findViewById<TextView>(R.id.tv_upload).visibility = View.GONE
                        }
                        // Delete and confirm are always visible in this branch; only their enabled
                        // state differs.
                        requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_save).visibility = View.GONE
                    }
                    // Both in-progress layouts hide the empty message.
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                }
                "2" -> { //已结束
                    // Ended but signed up: the same poster as status "1" is shown, but the QR code
                    // and every action button are hidden, so nothing can be saved or changed.
                    if (it.signUpFlag == "1") {
                        requireView().findViewById<LinearLayout>(R.id.layout_1).visibility = View.GONE
                        requireView().findViewById<_FrameLayout>(R.id.layout_2).visibility = View.VISIBLE
                        val ivBackground = requireView().findViewById<ImageView>(R.id.iv_background)
                        Glide.with(ivBackground).load(it.frontPosterImage?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                            .into(ivBackground)
                        val ivBigImage = requireView().findViewById<_ImageView>(R.id.iv_bigImage)
                        Glide.with(ivBigImage).load(it.displayUrl?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(10.dp()))))
                            .into(ivBigImage)
                        requireView().findViewById<TextView>(R.id.tv_name).text = it.shopName
                        UserInfoManager.store?.let {
                            requireView().findViewById<TextView>(R.id.tv_address).text = "${it.areaName1}${it.areaName2}${it.areaName3}${it.address}"
                        }
                        requireView().findViewById<ImageView>(R.id.iv_QRCode).visibility = View.GONE

                        requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_save).visibility = View.GONE
                    } else {
                        // Ended without signing up: only the ended message in tv_empty is shown.
                        requireView().findViewById<LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.layout_upload).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_empty).text = "活动已结束，请期待下次活动！"
                        requireView().findViewById<_FrameLayout>(R.id.layout_2).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_save).visibility = View.GONE
                    }
                }
                "3" -> { //未开始
                    // Not started: the upload panel and all actions are hidden whatever signUpFlag
                    // is, and only the not-started message shows.
                    requireView().findViewById<LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.layout_upload).visibility = View.GONE

                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_empty).text = "活动未开始，敬请期待~"

                    requireView().findViewById<_FrameLayout>(R.id.layout_2).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_save).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Only the first selected path is uploaded; first() throws if the list is empty. The path is
     * handed to uploadData, whose completion listener updates displayUrl and the preview.
     */
    override fun onSelectPhotoForResult(filePath: List<String>) {
        uploadData._refreshData(filePath.first())
    }

    /**
     * Dispatches on the view id for the five buttons registered in initView.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_demo -> {
                DialogUtils.showTopicDemo(requireActivity())
            }
            R.id.tv_upload -> {
                // selectCropPhoto's result comes back through onSelectPhotoForResult.
                selectCropPhoto()
            }
            // Removes the photo locally only. No request is sent, so a photo submitted earlier
            // stays on the server until another confirm replaces it.
            R.id.tv_delete -> {
                requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_confirm).isEnabled = false
                displayUrl = null
                requireView().findViewById<ImageView>(R.id.iv_upload).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_upload).visibility = View.VISIBLE
            }
            R.id.tv_confirm -> {
                // Guards against submitting with no photo, whether after a delete or before any
                // upload.
                if (displayUrl.isNullOrEmpty()) {
                    showToast("请上传陈列照")
                    return
                }
                // Sends the topic's assistId and assistName with the current displayUrl. If data
                // is null, the first two values are null.
                submitData._refreshData("assistId" to data?.assistId, "assistName" to data?.assistName, "displayUrl" to displayUrl)
            }
            R.id.tv_save -> {
                // Renders the whole poster panel (layout_2) to a bitmap and saves it to the
                // gallery. The toast is shown inside the callback, after saveBitmapToGallery
                // returns.
                _Views.getBitmap(requireView().findViewById<_FrameLayout>(R.id.layout_2)) {
                    _Bitmaps.saveBitmapToGallery(requireActivity(), it)
                    showToast("已保存到相册")
                }
            }
        }
    }
}
