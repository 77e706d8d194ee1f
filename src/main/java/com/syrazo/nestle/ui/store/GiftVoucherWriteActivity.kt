/*
 * Lets staff write off a gift voucher by typing or scanning a code, and lists past write-offs from
 * Api.GiftWriteHistory in a RecyclerView. Submitting sends the code through Api.GiftWrite.
 * Scanning goes through ScanQrcodeActivity on request code 55, and tapping a row opens
 * GiftVoucherDetailActivity on request code 22. The history reloads after the shared
 * GiftWriteDialog calls back, or after the detail screen returns RESULT_OK. initView must run
 * before initRequest, because the history listener takes the adapter built there.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.text.method.TextKeyListener
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.king.zxing.CameraScan
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GiftWriteEntity
import com.syrazo.nestle.entity.ShopWriteHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.ScanQrcodeActivity
import com.syrazo.nestle.widget.dialog.GiftWriteDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

/**
 * 礼品券核销
 */
class GiftVoucherWriteActivity : BaseActivity() {

    /**
     * Built in initView and handed to SimpleListRequestListener in initRequest; the lateinit would
     * throw if those calls were swapped in onCreate.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<ShopWriteHistoryEntity.Item>

    /**
     * Write-off submission, sent only from tv_confirm with the typed or scanned code.
     */
    private lateinit var submitData: LoadData<GiftWriteEntity>
    /**
     * History request used by the list and by every reload path: the dialog callback and a
     * RESULT_OK from the detail screen.
     */
    internal lateinit var loadData: LoadData<ShopWriteHistoryEntity>

    /**
     * One dialog instance is reused for every row; each row's button sets its own item on it
     * before showing it.
     */
    internal lateinit var dialog: GiftWriteDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_gift_voucher_write)
        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.GiftWrite, this)
        submitData._setOnLoadingListener(InitRequestListener(this))

        loadData = LoadData(Api.GiftWriteHistory, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById(R.id.smartRefreshLayout), loadData, adapter))

        loadData._refreshData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_QRCode).setOnClickListener(this)
        // While unfocused, the field has no key listener and ends with an ellipsis, so a long
        // scanned code shows truncated and cannot be typed into. Gaining focus drops the ellipsis
        // and installs a TextKeyListener with no capitalization and no autotext so it becomes
        // editable. Losing focus reverses both.
        findViewById<EditText>(R.id.edit_code).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<EditText>(R.id.edit_code).ellipsize = null;
                findViewById<EditText>(R.id.edit_code).keyListener = TextKeyListener(TextKeyListener.Capitalize.NONE, false)
            } else {
                findViewById<EditText>(R.id.edit_code).keyListener = null;
                findViewById<EditText>(R.id.edit_code).ellipsize = TextUtils.TruncateAt.END
            }
        }
        // Starts in the unfocused, read-only state, since the focus listener only fires on a later
        // change.
        findViewById<EditText>(R.id.edit_code).keyListener = null
        findViewById<EditText>(R.id.edit_code).ellipsize = TextUtils.TruncateAt.END

        dialog = GiftWriteDialog(this)
        dialog._setOnCallBackListener { _, _ ->
            loadData._reLoadData(true)
        }

        adapter = object : _BaseRecyclerAdapter<ShopWriteHistoryEntity.Item>(R.layout.item_list_gift_voucher) {
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_empty).text = "暂无礼品券核销记录"
            }

            // The empty state uses layout_empty_80, with its text set in onBindEmptyViewHolder.
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty_80

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ShopWriteHistoryEntity.Item) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(imageView).load(item.giftImg?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(dp(10))))).into(imageView)
                holder.getView<TextView>(R.id.tv_title).text = item.voucherName
                holder.getView<TextView>(R.id.tv_code).text = "兑换码：${item.redeemCode}"
                holder.getView<TextView>(R.id.tv_time).text = "核销时间：${item.verifyDate}"

                // Same rule as the detail screen: sendStatus "1" or "2" hides the tools, and only
                // writeOffType "2" shows them. Here any deliveryType other than "1", null
                // included, is labelled "会员提货".
                if (item.sendStatus == "1" || item.sendStatus == "2") {
                    holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                } else {
                    if (item.writeOffType == "2") {
                        holder.getView<View>(R.id.layout_tools).visibility = View.VISIBLE
                        if (item.deliveryType == "1") {
                            holder.getView<TextView>(R.id.tv_confirm).text = "快递发货"
                        } else {
                            holder.getView<TextView>(R.id.tv_confirm).text = "会员提货"
                        }
                    } else {
                        holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                    }
                }

                // Listeners are set on every bind, so a recycled holder always acts on the item it
                // currently shows.
                holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                    dialog.setData(item)
                    dialog.show()
                }

                holder.rootView.setOnClickListener {
                    // Passes item.id as "EXTRA-ID", which the detail screen requires; request code
                    // 22 is matched in onActivityResult.
                    Intents.internalStartActivityForResult(this@GiftVoucherWriteActivity, GiftVoucherDetailActivity::class.java, 22, arrayOf<Pair<String, Any?>>("EXTRA-ID" to item.id))
                }

            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_QRCode -> {
                Intents.internalStartActivityForResult(this, ScanQrcodeActivity::class.java, 55, arrayOf<Pair<String, Any?>>())
            }
            R.id.tv_confirm -> {
                val text = findViewById<EditText>(R.id.edit_code).text.toString()
                // Only a zero-length code is rejected with a toast; anything else is sent as the
                // "code" parameter.
                if (text.isEmpty()) {
                    showToast("核销码不能为空")
                    return
                }
                submitData._refreshData("code" to text)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled scan, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                55 -> {
                    // The parsed scan result fills the field, and clearFocus returns it to the
                    // truncated, read-only state.
                    val result = CameraScan.parseScanResult(data)
                    findViewById<EditText>(R.id.edit_code).setText(result)
                    findViewById<EditText>(R.id.edit_code).clearFocus()
                }
                // The detail screen returns RESULT_OK after its dialog calls back, so the history
                // reloads to show the changed record.
                22 -> {
                    loadData._reLoadData(true)
                }
            }
        }
    }
}
