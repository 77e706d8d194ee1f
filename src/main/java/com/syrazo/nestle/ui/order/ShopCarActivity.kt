/*
 * Shows a shopping cart as two lists: usable items that can be selected, resized and removed, and
 * invalid items that can only be removed. onCreate builds both adapters, then sets up three
 * requests. The list request fills both adapters and calls calc; quantity changes go through
 * updateData and removals through delData. After a change that touches selection or the item list,
 * calc reads isCheck, buyCount and price from the usable items to redraw the footer totals and
 * section visibility. The checkout button packs the checked items into JSON for
 * OrderConfirmActivity, and an OK result from that screen or from goods detail reloads the cart.
 */
package com.syrazo.nestle.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.ShopCarListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.syrazo.nestle.ui.main.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.helper._SoftKeyboardStateHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Integers
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

import org.json.JSONArray
import org.json.JSONObject

class ShopCarActivity : BaseActivity(), View.OnClickListener {

    /**
     * Fetches the cart; its completion callback is the only place both adapters get their items
     * from the server.
     */
    private lateinit var loadData: LoadData<ShopCarListEntity>
    /**
     * Sends a single item's new buyCount, keyed by the cart id.
     */
    lateinit var updateData: LoadData<Void>
    /**
     * Removes cart entries by id; each use here sends a one-element idList.
     */
    lateinit var delData: LoadData<Void>
    /**
     * Adapter for purchasable items, the only list that calc totals and that checkout reads.
     */
    lateinit var adapter: _BaseRecyclerAdapter<ShopCarListEntity.Item>
    /**
     * Adapter for invalid items; they have no checkbox or quantity, so they never count toward the
     * totals.
     */
    lateinit var adapter2: _BaseRecyclerAdapter<ShopCarListEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_shopcar)
        // initView must run before initRequest because the request callbacks and calc read adapter
        // and adapter2, which initView assigns. Reading an unassigned lateinit property throws.
        initView()
        initRequest()
    }

    private fun initRequest() {
        delData = LoadData(Api.ShopCarDel, this)
        delData._setOnLoadingListener(ShopCarDelListener(this))

        updateData = LoadData(Api.ShopCarUpdate, this)
        updateData._setOnLoadingListener(ShopCarUpdateListener(this))

        loadData = LoadData(Api.ShopCarList, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<ShopCarListEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ShopCarListEntity>) {
                // The refresh indicator is stopped here and again in onLoadError, so a
                // pull-to-refresh ends whether the load succeeds or fails.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)
                val data = result.data
                if (data != null) {
                    adapter._setItemToUpdate(data.usableList)

                    // The invalid-goods section is hidden and emptied when the list is null or
                    // empty. Otherwise its title shows the item count.
                    if (data.invalidList.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.layout_goods2).visibility = View.GONE
                        adapter2._clearItemToUpdate()
                    } else {
                        findViewById<LinearLayout>(R.id.layout_goods2).visibility = View.VISIBLE
                        adapter2._setItemToUpdate(data.invalidList)
                        findViewById<TextView>(R.id.tv_title).text = "失效商品（${data.invalidList.size}）"
                    }
                }
                // Runs even when data is null, so totals and empty or tip sections are redrawn
                // from whatever the adapters still hold.
                calc()
            }

            override fun onLoadError(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<ShopCarListEntity>?,
                isAPIError: Boolean,
                message: String?
            ) {
                super.onLoadError(api, request, result, isAPIError, message)
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)
            }
        })
        // Starts the first load as soon as the listeners are attached.
        loadData._refreshData()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_all).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_goShop).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            // A pull while a load is in flight is ignored, so refreshes do not stack requests.
            if (!loadData._isLoading()) {
                loadData._reLoadData(true)
            }
        }
        // Watches the soft keyboard for this activity; the handling lives in
        // ShopCarSoftKeyboardListener.
        _SoftKeyboardStateHelper(this, false)._addSoftKeyboardStateListener(ShopCarSoftKeyboardListener(this))

        adapter = object : _BaseRecyclerAdapter<ShopCarListEntity.Item>(R.layout.item_list_car_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ShopCarListEntity.Item) {
                holder.getView<ImageView>(R.id.iv_image)
                    .let {
                        Glide.with(it)
                            .load(s.frontCoverImage?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp))))
                            .into(it)
                    }
                holder.getView<TextView>(R.id.tv_title).text = s.goodsName

                // Without attrNames the whole attribute line is hidden, even if quantity and
                // validity values exist.
                if (s.attrNames.isNullOrEmpty()) {
                    holder.getView<TextView>(R.id.tv_attr).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_attr).visibility = View.VISIBLE
                    // Joins attrNames, wrSpecQuantity followed by a unit word, and termOfValidity
                    // with full-width semicolons.
                    holder.getView<TextView>(R.id.tv_attr).text = "${s.attrNames}；${s.wrSpecQuantity}件装；${s.termOfValidity}"
                }
                holder.getView<TextView>(R.id.tv_price).text = s.price.formatRMB(14)
                holder.getView<EditText>(R.id.ed_num).let {
                    // Validate the typed quantity when the field loses focus, then push it to the server
                    it.setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) {
                            tempItem = s
                            tempEditText = it
                        } else if (tempEditText != null) {
                            val item = tempItem!!
                            val editText = tempEditText!!
                            var num = editText.text.toString()
                            // An unchanged number sends nothing.
                            if (num == "${item.buyCount}") {
                                return@setOnFocusChangeListener
                            }
                            val v = _Integers.parseInt(num)
                            // Zero puts the previous count back with no message.
                            if (v == 0) {
                                editText.setText("${item.buyCount}")
                                return@setOnFocusChangeListener
                            }
                            if (v < item.buyCountLower) {
                                _EditTexts.setText(editText, "${item.buyCount}")
                                showToast("起购数量${item.buyCountLower}")
                                return@setOnFocusChangeListener
                            }
                            // A buyCountLimit of 0 means no upper limit is checked.
                            if (item.buyCountLimit != 0) {
                                if (v > item.buyCountLimit) {
                                    _EditTexts.setText(editText, "${item.buyCount}")
                                    showToast("限购${item.buyCountLimit}")
                                    return@setOnFocusChangeListener
                                }
                            }
                            // The count must be buyCountLower plus a whole number of steps. With
                            // lower 6 and step 3, typing 10 gives (10-6)%3 = 1 and is rejected,
                            // while 12 gives 6%3 = 0 and passes.
                            if ((v - item.buyCountLower) % item.buyCountStep != 0) {
                                showToast("起购数量${item.buyCountLower}，按${item.buyCountStep}累加")
                                _EditTexts.setText(editText, "${item.buyCount}")
                                return@setOnFocusChangeListener
                            }
                            // Unlike the plus and minus buttons, the local count is changed before
                            // the request is made, not inside a block handed to the loader.
                            item.buyCount = v
                            updateData._requestData("id" to item.id, "buyCount" to v)
                        }
                    }
                    // The listener is attached before the text is set, so the bound count is shown
                    // even on recycled rows.
                    it.setText("${s.buyCount}")
                }
                holder.getView<ImageView>(R.id.iv_check).let {
                    it.setSelected(s.isCheck)
                    it.setOnClickListener {
                        // Only the item's flag and this icon change; calc then redraws the totals
                        // and the select-all state.
                        s.isCheck = !s.isCheck
                        it.setSelected(s.isCheck)
                        calc()
                    }
                }
                holder.getView<View>(R.id.tv_del).setOnClickListener {
                    // One step down must not go below buyCountLower. With buyCount 9, step 3 and
                    // lower 6, the result is 6 and is allowed; from 6 it would be 3, so the toast
                    // shows instead.
                    val v = s.buyCount - s.buyCountStep
                    if (v < s.buyCountLower) {
                        showToast("该宝贝不能再减少了")
                        return@setOnClickListener
                    }
                    // The new count is applied to the item and the field only inside the block
                    // given to _refreshDataWithExtra, together with the request parameters.
                    updateData._refreshDataWithExtra({
                        s.buyCount = v
                        holder.getView<EditText>(R.id.ed_num).setText("${s.buyCount}")
                    }, "id" to s.id, "buyCount" to v)
                }
                holder.getView<View>(R.id.tv_add).setOnClickListener {
                    val v = s.buyCount + s.buyCountStep
                    // Going over a non-zero limit is ignored silently. With buyCount 9, step 3 and
                    // limit 10, the result 12 returns without a request.
                    if (s.buyCountLimit != 0) {
                        if (v > s.buyCountLimit) {
                            return@setOnClickListener
                        }
                    }
                    updateData._refreshDataWithExtra({
                        s.buyCount = v
                        holder.getView<EditText>(R.id.ed_num).setText("${s.buyCount}")
                    }, "id" to s.id, "buyCount" to v)
                }
                val viewToolsLayout = holder.getView<View>(R.id.layout_tools)
                // Opens goods detail with request code 22; onActivityResult reloads the cart when
                // it returns OK.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivityForResult(this@ShopCarActivity, GoodsDetailActivity::class.java, 22, "EXTRA-ID" to s.skuId)
                }
                holder.rootView.setOnLongClickListener {
                    viewToolsLayout.visibility = View.VISIBLE
                    // Returning true consumes the long press, so the row's click that opens detail
                    // does not also fire.
                    true
                }
                holder.getView<View>(R.id.iv_cancel).setOnClickListener {
                    viewToolsLayout.visibility = View.GONE
                }
                // The row's item is dropped from this adapter and the totals are recomputed only
                // inside the block given to the delete request.
                holder.getView<View>(R.id.tv_remove).setOnClickListener {
                    delData._refreshDataWithExtra({
                        _removeItemToUpdate(s)
                        calc()
                    }, "idList" to JSONArray().put(s.id))
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Invalid rows bind only image, title and the long-press remove tools; they have no detail
        // click and no quantity controls.
        adapter2 = object : _BaseRecyclerAdapter<ShopCarListEntity.Item>(R.layout.item_list_car_goods2) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ShopCarListEntity.Item) {
                holder.getView<ImageView>(R.id.iv_image)
                    .let {
                        Glide.with(it)
                            .load(s.frontCoverImage?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp))))
                            .into(it)
                    }
                holder.getView<TextView>(R.id.tv_title).text = s.goodsName
                val viewToolsLayout = holder.getView<View>(R.id.layout_tools)
                holder.rootView.setOnLongClickListener {
                    viewToolsLayout.visibility = View.VISIBLE
                    true
                }
                holder.getView<View>(R.id.iv_cancel).setOnClickListener {
                    viewToolsLayout.visibility = View.GONE
                }
                holder.getView<View>(R.id.tv_remove).setOnClickListener {
                    delData._refreshDataWithExtra({
                        _removeItemToUpdate(s)
                        calc()
                    }, "idList" to JSONArray().put(s.id))
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView2).adapter = adapter2
    }

    /**
     * Recomputes the footer from the usable list. Each checked item adds buyCount to the count and
     * buyCount times price to the total; a price that does not parse adds 0. Example: a checked
     * item with count 2 and price "12.50" plus an unchecked one gives 2 items and 25.00, with
     * select-all off.
     */
    fun calc() {
        var checkAll = true
        var totalCount = 0
        var totalPrice = 0.0
        adapter.listData?.forEach {
            if (it.isCheck) {
                totalCount += it.buyCount
                totalPrice += it.buyCount * (it.price.toDoubleOrNull() ?: 0.0)
            } else {
                checkAll = false
            }
        }
        if (adapter._isEmpty()) {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }
        if (adapter2._isEmpty()) {
            findViewById<LinearLayout>(R.id.layout_goods2).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_goods2).visibility = View.VISIBLE
        }

        // The tip bar shows whenever either list has items. The empty layout shows only when both
        // are empty.
        if (adapter._isEmpty()) {
            if (adapter2._isEmpty()) {
                findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_tip).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layout_tip).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_tip).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
        }
        // An empty or unselected list leaves totalCount at 0, so select-all stays off even though
        // checkAll starts true.
        if (totalCount > 0) {
            findViewById<TextView>(R.id.tv_all).setSelected(checkAll)
        } else {
            findViewById<TextView>(R.id.tv_all).setSelected(false)
        }
        findViewById<TextView>(R.id.tv_total).text = "\u00a5${_Doubles.format(totalPrice, 2, true)}"
        findViewById<TextView>(R.id.tv_totalCount).text = "已选：${totalCount}个"

        findViewById<TextView>(R.id.tv_submit).text = "结算(${totalCount})"
        // Checkout is disabled while nothing is counted.
        findViewById<TextView>(R.id.tv_submit).isEnabled = totalCount > 0
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.iv_close -> {
                // Hides the tip bar until calc runs again and shows it.
                findViewById<LinearLayout>(R.id.layout_tip).visibility = View.GONE
            }
            R.id.tv_all -> {
                // Flips select-all, copies the new state to every usable item, and rebinds all
                // rows so their check icons match before the totals are recomputed.
                findViewById<TextView>(R.id.tv_all).setSelected(!findViewById<TextView>(R.id.tv_all).isSelected())
                adapter.listData?.forEach {
                    it.isCheck = findViewById<TextView>(R.id.tv_all).isSelected()
                }
                adapter.notifyDataSetChanged()
                calc()
            }
            R.id.tv_goShop -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("ASDFASDFASF", 1)
                startActivity(intent)
            }
            R.id.tv_submit -> {
                // Builds one object per checked usable item with buyCount, goodsId from
                // d2bGoodsId, and shoppingCartId, then passes the array as a string extra under
                // request code 55.
                val jsonArray = JSONArray()
                adapter.listData.forEach {
                    if (it.isCheck) {
                        val jsonObject = JSONObject()
                        jsonObject.put("buyCount", it.buyCount)
                        jsonObject.put("goodsId", it.d2bGoodsId)
                        jsonObject.put("shoppingCartId", it.id)
                        jsonArray.put(jsonObject)
                    }
                }
                Intents.internalStartActivityForResult(this, OrderConfirmActivity::class.java, 55, "SFSAFAFS" to jsonArray.toString())
            }
        }
    }

    /**
     * The item and field that last gained focus in the usable list, read back by the focus
     * listener when the field loses focus.
     */
    var tempItem:ShopCarListEntity.Item? = null
    var tempEditText: EditText? = null


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Codes 22 and 55 are the ones used when opening goods detail and order confirmation.
            // autoRefresh goes through the refresh listener set in initView, which reloads the
            // cart.
            if (requestCode == 22 || requestCode == 55) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }
    }
}
