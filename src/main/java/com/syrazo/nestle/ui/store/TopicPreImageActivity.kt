/*
 * Shows a shop's poster preview: a background poster, a large display image, the shop name, the
 * full address and a QR code decoded from base64. onCreate reads a TopicStoreInfoEntity from the
 * intent extras, and initView binds it once. When there is no entity, the layout stays as
 * inflated.
 */
package com.syrazo.nestle.ui.store

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TopicStoreInfoEntity
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.utils._Bitmaps
import com.zhusx.kotlin.dp

class TopicPreImageActivity: BaseActivity() {

    private var data: TopicStoreInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_pre)
        data = intent?.getSerializableExtra("SFSAFAFS") as? TopicStoreInfoEntity
        initView()
    }

    private fun initView() {
        val data = this.data ?: return
        val iv_background: ImageView = findViewById(R.id.iv_background)
        Glide.with(iv_background).load(data.frontPosterImage?.refererUrl())
                .apply(RequestOptions.bitmapTransform(
                        MultiTransformation<Bitmap>(
                        CenterCrop(),
                        RoundedCorners(8.dp))))
                .into(iv_background)

        // The display image uses 10 dp corners, slightly rounder than the 8 dp background.
        val iv_bigImage: ImageView = findViewById(R.id.iv_bigImage)
        Glide.with(iv_bigImage).load(data.displayUrl?.refererUrl())
                .apply(RequestOptions.bitmapTransform(
                        MultiTransformation<Bitmap>(
                        CenterCrop(),
                        RoundedCorners(10.dp))))
                .into(iv_bigImage)

        findViewById<TextView>(R.id.tv_name).text = data.shopName
        // The three area names and the street address are joined with no separator, so they read
        // as one run of text.
        findViewById<TextView>(R.id.tv_address).text = data.areaName1 + data.areaName2 + data.areaName3 + data.address

        // The QR code arrives as a base64 string in the entity and is turned into a bitmap here
        // instead of being loaded through Glide.
        findViewById<ImageView>(R.id.iv_QRCode).setImageBitmap(_Bitmaps.base64ToBitmap(data.qrCodeBase64))
    }

}
