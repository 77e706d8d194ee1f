/*
 * Builds the after-sale request screen for one order, whose number arrives as an intent extra.
 * Four LoadData requests are set up: a pre-order load for the goods and limits, a refund-amount
 * calculation, a file upload and the final submit. Each goods row has minus and plus buttons that
 * send the proposed per-item quantities to the calculation request, and the local counters change
 * only inside the callback handed along with it. Choosing refund only sets every item to its
 * maximum and locks the buttons. Submit sends the chosen way, the reason, the note, the
 * attachments and the per-item quantities.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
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
import com.syrazo.nestle.R
import com.syrazo.nestle.adapter.UploadAdapter
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AfterPreOrderEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.TTFTextView
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IExe
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.kotlin.dp
import org.json.JSONArray
import org.json.JSONObject

class AppAfterRequestActivity : BaseActivity() {

    /** 退货原因选项 */
    private val causes = mutableListOf("爆罐/泄露", "变形/破损", "错发", "漏发", "其它")
    /**
     * Rows are the pre-order goods; each item's refundNum is edited in place and read back when
     * building every goodsList.
     */
    lateinit var adapter: _BaseRecyclerAdapter<AfterPreOrderEntity.Goods>
    /**
     * Its listData holds the attachment strings; blank entries are skipped at submit.
     */
    lateinit var uploadAdapter: UploadAdapter
    private lateinit var loadData: LoadData<AfterPreOrderEntity>
    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var submitData: LoadData<Void>
    /**
     * Every quantity change goes through this request, and its listener writes the returned amount
     * into tv_afterAmount with a "¥" prefix.
     */
    lateinit var calcData: LoadData<String>
    var data: AfterPreOrderEntity? = null
    /**
     * Kept equal to the sum of the items' refundNum by initData, by the minus and plus callbacks
     * and by the refund-only branch, since the remaining count shown is canRefundNum minus this
     * value.
     */
    var afterCount = 0;//售后总数量
    var reType: String? = null//退单方式，1仅退款，2退款退货
    var reReason: String? = null//退款原因

    lateinit var orderSn: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_after_request)
        // The order number extra is required; without it the !! throws before any view is set up.
        orderSn = intent?.getStringExtra("JASJFSALFJSA")!!
        initView()
        initRequest()
    }

    /**
     * Listeners are attached before loadData is refreshed, because the refresh starts the
     * pre-order request and its result must find a listener already set.
     */
    private fun initRequest() {
        calcData = LoadData(Api.AppAfterCalc, this)
        calcData._setOnLoadingListener(object : SimpleProgressRequestListener<String>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<String>) {
                findViewById<TTFTextView>(R.id.tv_afterAmount).text = "¥" + result.data
            }
        })
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(uploadListener(this))
        submitData = LoadData(Api.AppAfterCreate, this)
        submitData._setOnLoadingListener(submitListener(this))
        loadData = LoadData(Api.AppAfterPreOrder, this)
        val contentView = findViewById<View>(R.id.layout_context)
        loadData._setOnLoadingListener(preOrderListener(this, contentView, loadData))
        loadData._refreshData("orderSn" to orderSn)
    }

    /**
     * Fills the list and the header from a pre-order result, and does nothing on null. The stored
     * data is later read with !! in the row callbacks.
     */
    fun initData(data: AfterPreOrderEntity?) {
        this.data = data
        if (data != null) {
            adapter._setItemToUpdate(data.goodsList)
            findViewById<TextView>(R.id.tv_companyName).text = orderSn
            findViewById<TextView>(R.id.tv_afterCount).text = "剩余可退数量 ${data.canRefundNum}"
            findViewById<TTFTextView>(R.id.tv_afterAmount).text = formatRMB(data.refundAmount, 12)
            // A zero refundNum means the server gave no total, so it is rebuilt from the items.
            // For example, item counts 1 and 2 give summ 3, and with canRefundNum 5 the label
            // reads 2 and a calculation is requested for those counts. When summ is also 0, the
            // label keeps the value set above.
            if (data.refundNum == 0) {
                val summ = adapter.listData.sumOf { it.refundNum }
                if (summ > 0) {
                    data.refundNum = summ
                    val goodsList = JSONArray()
                    adapter.listData.forEach {
                        val jsonItem = JSONObject()
                        jsonItem.put("goodsId", it.goodsId)
                        jsonItem.put("reNum", it.refundNum)
                        goodsList.put(jsonItem)
                    }
                    calcData._refreshData("orderSn" to orderSn, "goodsList" to goodsList)
                    findViewById<TextView>(R.id.tv_afterCount).text =
                        "剩余可退数量 ${data.canRefundNum - summ}"
                }
            } else {
                findViewById<TextView>(R.id.tv_afterCount).text =
                    "剩余可退数量 ${data.canRefundNum}"
            }
            // afterCount is seeded here, so later changes start from the server's total or from
            // the rebuilt sum.
            findViewById<TextView>(R.id.tv_refundNum).text = "${data.refundNum}"
            afterCount = data.refundNum
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_way).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cause).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        // Binds each goods row and wires its quantity buttons; the buttons use the row's item s
        // and this adapter's full list.
        adapter = object : _BaseRecyclerAdapter<AfterPreOrderEntity.Goods>(R.layout.item_list_after_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AfterPreOrderEntity.Goods) {
                // Only the first of the comma-separated image URLs is shown, center-cropped and
                // then given 2dp rounded corners.
                Glide.with(holder.getView<ImageView>(R.id.iv_image))
                    .load(s.goodsImages.split(",").firstOrNull()?.refererUrl())
                    .apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(dp(2))
                            )
                        )
                    )
                    .into(holder.getView(R.id.iv_image))
                holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                holder.getView<TextView>(R.id.tv_attr).text = s.attrNames
                holder.getView<TextView>(R.id.tv_unitPrice).text =
                    s.paymentAmount.formatRMBPrice(14, 17)
                val numView = holder.getView<TextView>(R.id.tv_num)
                numView.text = s.refundNum.toString()
                holder.getView<View>(R.id.tv_del).setOnClickListener {
                    // Lower bound: the count never goes below 0.
                    if (s.refundNum <= 0) return@setOnClickListener
                    // With refund only, every count is fixed at its maximum, so both buttons just
                    // show a toast.
                    if (reType == "1") {
                        showToast("仅退款方式不支持修改")
                    } else {
                        val goodsList = JSONArray()
                        adapter.listData.forEach {
                            val jsonItem = JSONObject()
                            jsonItem.put("goodsId", it.goodsId)
                            if (s == it) jsonItem.put("reNum", it.refundNum - 1)
                            else jsonItem.put("reNum", it.refundNum)
                            goodsList.put(jsonItem)
                        }
                        // The request carries the decremented count for this item and the current
                        // counts for the others; the item, afterCount and both labels change only
                        // inside the IExe passed here, not before the request is sent.
                        calcData._refreshDataWithExtra(IExe {
                            afterCount -= 1
                            s.refundNum -= 1
                            numView.text = s.refundNum.toString()
                            findViewById<TextView>(R.id.tv_refundNum).text = afterCount.toString()
                            findViewById<TextView>(R.id.tv_afterCount).text =
                                "剩余可退数量 ${data!!.canRefundNum - afterCount}"
                        }, "orderSn" to orderSn, "goodsList" to goodsList)
                    }
                }
                holder.getView<View>(R.id.tv_add).setOnClickListener {
                    // Upper bound: with canRefundNum 3 and refundNum 2, one press sends reNum 3,
                    // and after the callback afterCount also rises by 1.
                    if (s.refundNum >= s.canRefundNum) return@setOnClickListener
                    if (reType == "1") {
                        showToast("仅退款方式不支持修改")
                    } else {
                        val goodsList = JSONArray()
                        adapter.listData.forEach {
                            val jsonItem = JSONObject()
                            jsonItem.put("goodsId", it.goodsId)
                            if (s == it) jsonItem.put("reNum", it.refundNum + 1)
                            else jsonItem.put("reNum", it.refundNum)
                            goodsList.put(jsonItem)
                        }
                        calcData._refreshDataWithExtra(IExe {
                            afterCount += 1
                            s.refundNum += 1
                            numView.text = s.refundNum.toString()
                            findViewById<TextView>(R.id.tv_refundNum).text = afterCount.toString()
                            findViewById<TextView>(R.id.tv_afterCount).text =
                                "剩余可退数量 ${data!!.canRefundNum - afterCount}"
                        }, "orderSn" to orderSn, "goodsList" to goodsList)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter = adapter
        uploadAdapter = newUploadAdapter(this)
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = uploadAdapter
        findViewById<EditText>(R.id.edit_note).addTextChangedListener(newNoteWatcher(this))
    }

    /**
     * Only the first picked path is uploaded, and an empty list passes null to the upload request.
     */
    override fun onSelectPhotoForResult(filePath: List<String>) {
        uploadData._refreshData(filePath.firstOrNull())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_way -> {
                DialogUtils.showAfterWay(this, data?.orderStatus) {
                    // Choice 0 is refund only: each item's refundNum is set to canRefundNum,
                    // afterCount becomes their sum, and the rows are redrawn before the
                    // calculation runs.
                    if (it == 0) {
                        reType = "1"
                        findViewById<TextView>(R.id.tv_way).text = "仅退款"
                        val goodsList = JSONArray()
                        adapter.listData.forEach {
                            // The item is changed before its JSON entry is built, so the list and
                            // the request agree.
                            it.refundNum = it.canRefundNum
                            val jsonItem = JSONObject()
                            jsonItem.put("goodsId", it.goodsId)
                            jsonItem.put("reNum", it.canRefundNum)
                            goodsList.put(jsonItem)
                        }
                        afterCount = adapter.listData.sumOf { it.refundNum }
                        adapter.notifyDataSetChanged()
                        // The callback shows the order's canRefundNum as the refund total and 0
                        // remaining, rather than using afterCount.
                        calcData._refreshDataWithExtra(IExe {
                            findViewById<TextView>(R.id.tv_refundNum).text =
                                data?.canRefundNum.toString()
                            findViewById<TextView>(R.id.tv_afterCount).text =
                                "剩余可退数量 0"
                        }, "orderSn" to orderSn, "goodsList" to goodsList)
                    } else {
                        // Switching to return-and-refund keeps whatever counts the items already
                        // have, including the maxima set by refund only.
                        reType = "2"
                        findViewById<TextView>(R.id.tv_way).text = "退款退货"
                    }
                }
            }
            R.id.tv_cause -> {
                // The current reason is passed in so the dialog can mark it, and the choice
                // updates both the field and the label.
                DialogUtils.selectItem(this,
                    "退货原因",
                    causes,
                    reReason
                ) {
                    reReason = it
                    findViewById<TextView>(R.id.tv_cause).text = it
                }
            }
            R.id.tv_submit -> {
                // Both checks must pass before anything is built or sent; each failure shows a
                // toast and returns.
                if (reType.isNullOrEmpty()) {
                    showToast("退单方式未选择")
                    return
                }
                if (reReason.isNullOrEmpty()) {
                    showToast("退款原因未选择")
                    return
                }
                val goodsList = JSONArray()
                adapter.listData.forEach {
                    val jsonItem = JSONObject()
                    jsonItem.put("goodsId", it.goodsId)
                    jsonItem.put("reNum", it.refundNum)
                    goodsList.put(jsonItem)
                }
                val reNote = findViewById<EditText>(R.id.edit_note).text.toString()
                // Non-empty upload entries become a JSON array of strings, in adapter order.
                val attachments = JSONArray()
                uploadAdapter.listData.forEach {
                    if (!it.isNullOrEmpty()) attachments.put(it)
                }
                // The goods list carries each item's current refundNum, including zeros, together
                // with the note text as typed.
                submitData._refreshData(
                    "orderSn" to orderSn,
                    "sourceFrom" to "2",
                    "reType" to reType,
                    "reNote" to reNote,
                    "reReason" to reReason,
                    "attachments" to attachments,
                    "goodsList" to goodsList
                )
            }
        }
    }
}
