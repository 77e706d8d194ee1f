/*
 * Loads the store's profile from Api.StoreInfo, caches it in UserInfoManager.store, and fills in
 * the name, code, address, withdrawal type, service phone and logo. Four LoadData objects drive
 * the network work, and all are created in initRequest during onCreate, before any tap can reach
 * onClick. Changing the logo chains three steps: a picked photo is uploaded, the returned fileUrl
 * is sent to Api.UpdateLogo, and success shows a toast and closes the page. The QR icon requests
 * Api.WxStoreQR and passes the returned path and userName to WXEntryActivity.
 */
package com.syrazo.nestle.ui.store

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.wxapi.WXEntryActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Intents
import com.zhusx.core.utils._Views
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.glide.CircleCropBorder

/**
 *  [店铺管理页]
 */
class StoreManagerActivity : BaseActivity() {

    private lateinit var updateData: LoadData<Void>
    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var loadData: LoadData<StoreInfoEntity>
    private lateinit var qrStoreData: LoadData<WxStoreEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_manager)
        initView()
        // initRequest must run after setContentView, because the LoadingHelper for the store info
        // is given the layout_context view found in that layout.
        initRequest()
    }

    private fun initRequest() {
        qrStoreData = LoadData(Api.WxStoreQR, this)
        qrStoreData._setOnLoadingListener(object : SimpleProgressRequestListener<WxStoreEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxStoreEntity>) {
                Intents.internalStartActivity(this@StoreManagerActivity, WXEntryActivity::class.java, "path" to result.data.path, "userName" to result.data.userName)
            }
        })
        updateData = LoadData(Api.UpdateLogo, this)
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast("修改成功")
                // The page closes right after the toast, so the new logo is never redrawn on this
                // screen.
                finish()
            }
        })
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // Logo change is two steps: upload the file, then send its fileUrl with the update
                // request.
                fileUrl = result.data.fileUrl
                updateData._refreshData("sourceURL" to fileUrl)
            }
        })
        loadData = LoadData(Api.StoreInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<StoreInfoEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                // StoreInfoActivity reads the value cached here, so it shows the data from the
                // last successful load.
                UserInfoManager.store = result.data
                initData(result.data)
            }
        })
        loadData._refreshData()
    }

    /**
     * Holds the uploaded logo URL between the upload and update requests. It stays null until an
     * upload completes.
     */
    var fileUrl: String? = null

    fun initData(data: StoreInfoEntity) {
        findViewById<TextView>(R.id.tv_name).text = data.shopName
        findViewById<TextView>(R.id.tv_code).text = data.id
        //店铺归属区域和地址
        findViewById<TextView>(R.id.tv_address).text = data.areaName1 + "-" + data.areaName2 + "-" + data.areaName3 + " " + data.address

        // bankType "1" and "2" get fixed labels. Any other value, null included, shows
        // bankTypeName from the server.
        if (data.bankType == "1") findViewById<TextView>(R.id.tv_account).text = "对公提现"
        else if (data.bankType == "2") findViewById<TextView>(R.id.tv_account).text = "对私提现"
        else findViewById<TextView>(R.id.tv_account).text = data.bankTypeName


        // The phone row shows the service number, and tapping it dials whatever text the row
        // currently holds.
        findViewById<TextView>(R.id.tv_phone).text = UserInfoManager.serviceTel
        //加载店铺logo
        findViewById<ImageView>(R.id.iv_header).apply {
            // Glide shows ic_store_header as the placeholder while loading, on error, and as the
            // fallback when shopLogo is null. The loaded logo is drawn as a circle with a 1.5 dp
            // border.
            Glide.with(this).load(data.shopLogo?.refererUrl())
                .apply(RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(1.5f), Color.parseColor("#5A3B9E")))
                    .error(R.drawable.ic_store_header)
                    .placeholder(R.drawable.ic_store_header)
                    .fallback(R.drawable.ic_store_header))
                .into(this)
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_header).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_QRCode).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_phone).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_store).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_phone -> _Intents.dialPhone(this, findViewById<TextView>(R.id.tv_phone).text.toString())
            R.id.iv_header -> selectCropPhoto()
            R.id.iv_QRCode -> qrStoreData._refreshData()
            R.id.tv_store -> Intents.internalStartActivity(this, StoreInfoActivity::class.java)
        }
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // Only the first selected path is uploaded. An empty list passes null to the upload
        // request.
        uploadData._refreshData(filePath.firstOrNull())
    }
}
