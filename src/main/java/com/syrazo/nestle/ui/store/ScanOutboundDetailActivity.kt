/*
 * Records outbound goods for one member: it shows the member passed in the launching intent,
 * collects scanned traceability codes grouped by material, and submits them. A scan goes to
 * ScanQrcodeActivity with request code 55, and onActivityResult normalises and checks the returned
 * code. existData then looks the code up, and its listener either appends it to the group with the
 * same materialNumber or adds a new group. The outer adapter's listData is the one store of
 * scanned codes: the count label, the duplicate check and the submit payload are all computed from
 * it. onCreate must set user before initView, and initRequest must run before any click or scan
 * result uses the loaders.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.king.zxing.CameraScan
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.MemberInfo
import com.syrazo.nestle.entity.OutBoundAddEntity
import com.syrazo.nestle.entity.OutBoundExistEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.ScanQrcodeActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import com.zhusx.core.widget.view._ImageView
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import org.json.JSONArray
import org.json.JSONObject

class ScanOutboundDetailActivity : BaseActivity() {

    /**
     * Set from the launching intent in onCreate; initView reads it for display and onClick reads
     * it for the submit parameters.
     */
    private lateinit var user: MemberInfo
    /**
     * One item per material; each item's codes list holds that material's scanned traceability
     * codes.
     */
    lateinit var adapter: _BaseRecyclerAdapter<OutBoundExistEntity>

    /**
     * Looks up one scanned code; its result either joins an existing group or creates a new one.
     */
    private lateinit var existData: LoadData<OutBoundExistEntity>
    /**
     * Sends every scanned code at once; a response with null data is treated as success.
     */
    private lateinit var submitData: LoadData<OutBoundAddEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_outbound_info)
        // The cast throws if the extra is missing or has another type, so the screen cannot open
        // without a MemberInfo. It must be set before initView, which reads it.
        user = intent?.getSerializableExtra("SFSAFAFS") as MemberInfo
        initView()
        initRequest()
    }

    private fun initRequest() {
        existData = LoadData<OutBoundExistEntity>(Api.OutBoundExist, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<OutBoundExistEntity>(this@ScanOutboundDetailActivity) {
                // Reveals the count and goods header on every completed lookup, even one with no
                // data. A code whose material is already listed is appended to that group, and
                // only that row is refreshed.
                override fun __onComplete(request: HttpRequest, result: IHttpResult<OutBoundExistEntity>) {
                    findViewById<TextView>(R.id.tv_count).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.layout_goods).visibility = View.VISIBLE
                    result.data?.let { entity ->
                        adapter.listData.forEachIndexed { index, outBoundExistEntity ->
                            if (outBoundExistEntity.materialNumber == entity.materialNumber) {
                                // If the group's codes is null, the code is not added, but the
                                // count text is still rewritten.
                                outBoundExistEntity.codes?.add(entity.traceabilityCode)
                                findViewById<TextView>(R.id.tv_count).text = "已扫 ${adapter.listData.sumOf {
                                    it.codes?.size ?: 0
                                }} 件商品"
                                adapter.notifyItemChanged(index)
                                // Returns from __onComplete, not just from the loop, so the
                                // new-group path below is skipped.
                                return
                            }
                        }
                        // The first code of a material creates a group whose codes list has size
                        // 1. With groups of 2 and 1 codes, the count then reads 3.
                        entity.codes = arrayListOf(entity.traceabilityCode)
                        adapter._addItemToUpdate(entity)
                        findViewById<TextView>(R.id.tv_count).text = "已扫 ${adapter.listData.sumOf {
                            it.codes?.size ?: 0
                        }} 件商品"
                    }
                }
            })
        }
        submitData = LoadData<OutBoundAddEntity>(Api.OutBoundAdd, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<OutBoundAddEntity>(this@ScanOutboundDetailActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<OutBoundAddEntity>) {
                    // The caller receives RESULT_OK and the screen closes. Otherwise the payload's
                    // messageType "1", "2" or "3" shows status dialog 0, 1 or 2 with the payload
                    // message, falling back to the result message. Any other type shows nothing.
                    if (result.data == null) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        result.data?.let { value ->
                            when (value.messageType ?: "") {
                                "1" -> DialogUtils.showStatusDialog(this@ScanOutboundDetailActivity, 0, value.message ?: result.message)
                                "2" -> DialogUtils.showStatusDialog(this@ScanOutboundDetailActivity, 1, value.message ?: result.message)
                                "3" -> DialogUtils.showStatusDialog(this@ScanOutboundDetailActivity, 2, value.message ?: result.message)
                            }
                        }

                    }
                }
            })
        }
    }

    private fun initView() {
        // All three views send their clicks to onClick.
        findViewById<LinearLayout>(R.id.layout_submit).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_qrcode).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_show).setOnClickListener(this)
        adapter = object :
            _BaseRecyclerAdapter<OutBoundExistEntity>(R.layout.item_list_scan_goods, ArrayList()) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_height_120
            }

            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                s: OutBoundExistEntity
            ) {
                holder.getView<TextView>(R.id.tv_name).text = s.materialName
                // Each bound row builds a new inner adapter over that group's codes list.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                    object : _BaseRecyclerAdapter<String>(R.layout.item_list_scan_code, s.codes) {
                        override fun bindViewHolder(
                            holder: _ViewHolder,
                            position: Int,
                            code: String
                        ) {
                            holder.getView<TextView>(R.id.tv_name).text = code
                            // Deleting a code recounts the codes; deleting a group's last code removes
                            // the group itself. When no group is left, the header and count are hidden.
                            holder.getView<View>(R.id.tv_delete).setOnClickListener {
                                // Inside this object, the unqualified _removeItemToUpdate and
                                // _isEmpty act on the inner code adapter, while adapter names the
                                // outer group adapter.
                                _removeItemToUpdate(code)
                                findViewById<TextView>(R.id.tv_count).text = "已扫 ${adapter.listData.sumOf { it.codes?.size ?: 0 }} 件商品"
                                if (_isEmpty()) {
                                    adapter._removeItemToUpdate(s)
                                    if (adapter._isEmpty()) {
                                        findViewById<TextView>(R.id.layout_goods).visibility =
                                            View.GONE
                                        findViewById<TextView>(R.id.tv_count).visibility = View.GONE
                                    }
                                }
                            }
                        }
                    }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        val imageView: ImageView = findViewById(R.id.iv_image)
        // Loads the member image through refererUrl, center-cropped and with 10 dp rounded
        // corners.
        Glide.with(imageView)
            .load(user.image?.refererUrl())
            .apply(
                RequestOptions.bitmapTransform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(10.dp)
                    )
                )
            )
            .into(imageView)

        findViewById<TextView>(R.id.tv_name).text = user.nickName
        // The phone starts masked through hideMiddleText(it, 3, 4); a null phone shows an empty
        // value.
        findViewById<TextView>(R.id.tv_phone).text =
            "手机号：${user.phone?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""}"
        findViewById<TextView>(R.id.tv_idCard).text = "会员ID：${user.id}"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_show -> {
                // Toggles the icon's selected state. When selected it shows the full phone; when
                // unselected it shows the masked text, the same as the initial display.
                findViewById<_ImageView>(R.id.iv_show).isSelected =
                    !findViewById<_ImageView>(R.id.iv_show).isSelected
                if (findViewById<_ImageView>(R.id.iv_show).isSelected) {
                    findViewById<TextView>(R.id.tv_phone).text = "手机号：${user.phone}"
                } else {
                    findViewById<TextView>(R.id.tv_phone).text =
                        "手机号：${user.phone?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""}"
                }
            }
            R.id.tv_qrcode -> {
                // Request code 55 must match the check in onActivityResult.
                Intents.internalStartActivityForResult(this, ScanQrcodeActivity::class.java, 55, arrayOf())
            }
            R.id.layout_submit -> {
                // Flattens the groups into one JSON object per code, so a group with three codes
                // yields three entries that share materialName and materialNumber.
                val array = JSONArray()
                adapter.listData.forEach {
                    it.codes?.forEach { code ->
                        array.put(JSONObject().apply {
                            put("materialName", it.materialName)
                            put("materialNumber", it.materialNumber)
                            put("traceabilityCode", code)
                        })
                    }
                }
                // If nothing was scanned, it shows a toast and sends no request.
                if (array.length() == 0) {
                    showToast("请扫罐底码信息")
                    return
                }
                // The store and reward rule fields come from global state and may be null; id is
                // always sent as null.
                submitData._refreshData(
                    "id" to null,
                    "memberId" to user.id,
                    "memberPhone" to user.phone,
                    "shopId" to UserInfoManager.store?.id,
                    "shopName" to UserInfoManager.store?.shopName,
                    "rewardName" to Constant.rule?.rewardName,
                    "rewardRuleId" to Constant.rule?.id,
                    "goodsTraceabilityList" to array
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results of the scan request are handled; a cancelled scan does nothing.
        if (resultCode == RESULT_OK && requestCode == 55) {
            var value = CameraScan.parseScanResult(data)
            // Any check below that fails falls through to the format-error toast at the end.
            if (!value.isNullOrEmpty()) {
                // a scanned URL carries the code in its last path segment
                val bodyUrlIndex = value.lastIndexOf("/")
                if (bodyUrlIndex != -1) {
                    value = value.substring(bodyUrlIndex + 1)
                }
                // For example, a/b/X1.Y2 becomes X1.Y2, splits into two parts and passes. X1.
                // fails because its second part is empty, and X1.Y2.Z fails because it has three
                // parts.
                if (value.contains(".")) {
                    val split = value.split(".")
                    if (split.size == 2 && split[1].isNotEmpty()) {
                        // A code already in any group shows an alert and is not sent again.
                        adapter.listData.forEach {
                            it.codes?.forEach { code ->
                                if (code == value) {
                                    DialogUtils.showAlertDialog3(this, "罐底码已存在")
                                    return
                                }
                            }
                        }
                        // A valid new code is looked up; the return skips the error toast.
                        existData._refreshData("traceabilityCode" to value)
                        return
                    }
                }
            }
            showToast("扫描的罐底码二维码格式错误")
        }
    }
}
