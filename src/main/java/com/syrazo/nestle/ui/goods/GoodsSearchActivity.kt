/*
 * Runs a goods search screen: a search term typed in the field, tapped in the history list or
 * passed in the launching intent becomes the keyword, is saved to a local search history, and is
 * sent with a sort code in a goods list request. The keyword and sortType fields are shared state
 * that refreshData reads for every request, and every way of starting a search ends in
 * refreshData. onCreate must call initView, then initRequest, then initData: initRequest hands the
 * result adapter to its listener, and initData may click the default tab, which needs loadData and
 * the click listeners. The history panel is shown while the field is empty and hidden each time
 * refreshData runs.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.History
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.order.ShopCarActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.helper._SoftKeyboardStateHelper
import com.zhusx.core.manager._SQLManager
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.startActivity
import kotlinx.android.synthetic.main.activity_goods_search.*

class GoodsSearchActivity : BaseActivity() {

    // Goods list loader; its listener, built in initRequest, feeds the result adapter and the
    // refresh layout.
    private lateinit var loadData: LoadData<GoodsListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>
    private lateinit var historyAdapter: _BaseRecyclerAdapter<String>
    // Loader fired by a result row's cart icon with that row's skuId and quantity;
    // WxGoodsQrLoadingListener handles its result.
    private lateinit var qrcodeData: LoadData<WxGoodsEntity>
    // Sort code sent with each request: "1" default, "5"/"6" for the two sales directions, "3"/"4"
    // for the two price directions. It stays null until a sort tab is clicked or performClick runs
    // in initData.
    private var sortType: String? = null
    // Current search term; null or empty means no search is active, so the history panel stays
    // visible.
    private var keyword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_search)
        // A term passed in the intent makes initData start a default-sort search at once.
        keyword = intent?.getStringExtra("SFSAFAFS")
        initView()
        initRequest()
        initData()
    }

    private fun initData() {
        // Without a keyword only the default tab is marked, so sortType stays null. With one,
        // performClick runs onClick for tv_default, which sets sortType "1" and calls refreshData.
        // That works only because initView has already registered the listener.
        if (keyword.isNullOrEmpty()) {
            layout_history.visibility = View.VISIBLE
            tv_default.isSelected = true
        } else {
            layout_history.visibility = View.GONE
            tv_default.performClick()
        }
        // Loads the 20 newest history rows, newest first by currentDate, and replaces the history
        // adapter's items with their keywords.
        _SQLManager.query(this, History::class.java)
            .orderDesc("currentDate")
            .limit(0, 20)
            .list {
                historyAdapter._setItemToUpdate(it.map { it.keyword })
                // The expand toggle appears only above 10 entries, matching the 10-item cap in
                // historyAdapter.getItemCount. For example, with 14 entries it shows 10 until
                // tv_expand is selected.
                if (historyAdapter.listData.size > 10) {
                    tv_expand.visibility = View.VISIBLE
                }
                if (historyAdapter._isEmpty()) {
                    layout_historyTitle.visibility = View.GONE
                } else {
                    // With a keyword the search has started and its results stay in view.
                    if (keyword.isNullOrEmpty()) layout_history.visibility = View.VISIBLE
                    layout_historyTitle.visibility = View.VISIBLE
                }
            }
    }

    private fun initRequest() {
        qrcodeData = LoadData(Api.WxGoodsQR, this)
        qrcodeData._setOnLoadingListener(WxGoodsQrLoadingListener(this))
        loadData = LoadData(Api.GoodsList, this)
        // initView must have assigned adapter already; reading the lateinit field earlier would
        // throw.
        loadData._setOnLoadingListener(
            GoodsListLoadingListener(
                context = this,
                view = findViewById(R.id.smartRefreshLayout),
                loadData = loadData,
                adapter = adapter,
            )
        )
    }

    private fun initView() {
        tv_search.setOnClickListener(this)
        tv_default.setOnClickListener(this)
        tv_sales.setOnClickListener(this)
        tv_price.setOnClickListener(this)
        iv_del.setOnClickListener(this)
        tv_expand.setOnClickListener(this)

        // Clears the field's focus when the soft keyboard closes.
        _SoftKeyboardStateHelper(
            this, false
        )._addSoftKeyboardStateListener(object : _SoftKeyboardStateHelper.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
            }

            override fun onSoftKeyboardClosed() {
                edit_query.clearFocus()
            }
        })

        // Result list adapter. When it has no items it shows the empty layout with a no-results
        // message and an empty-search icon.
        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_list_goods) {

            override fun getEmptyLayoutResource() = R.layout.layout_empty

            override fun onBindEmptyViewHolder(viewHolder: _ViewHolder) {
                viewHolder.getView<TextView>(R.id.tv_name).text = "暂无搜索结果"
                viewHolder.getView<TextView>(R.id.tv_name)
                    .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_search, 0, 0)
            }

            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: GoodsListEntity.Item) {
                val imageView = viewHolder.getView<ImageView>(R.id.iv_image)
                // The cover URL goes through refererUrl only when non-null; a null model makes
                // Glide show the fallback drawable.
                Glide.with(imageView)
                    .load(item.frontCoverImage?.let { refererUrl(it) })
                    .apply(
                        RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))
                            .error(R.drawable.round_gray_8_bg)
                            .placeholder(R.drawable.round_gray_8_bg)
                            .fallback(R.drawable.round_gray_8_bg)
                    )
                    .into(imageView)
                // tradeType "1" shows the plain name and hides the tax line. Any other value puts
                // the ic_order_tag image in front of the name through the span and shows the tax
                // line.
                if (item.tradeType == "1") {
                    viewHolder.getView<TextView>(R.id.tv_name).text = item.goodsName
                    viewHolder.getView<View>(R.id.tv_buyParts).visibility = View.GONE
                } else {
                    viewHolder.getView<TextView>(R.id.tv_name).text = _Span.newSpan("图标")
                        .setImage(R.drawable.ic_order_tag)
                        .append(" " + item.goodsName)
                        .build()
                    viewHolder.getView<View>(R.id.tv_buyParts).visibility = View.VISIBLE
                }
                viewHolder.getView<TextView>(R.id.tv_attr).text = "${item.attrNames}；${item.quantity}件装"
                val taxes = item.taxes
                // A blank taxes value leaves the amount out of the tax text. Otherwise the value
                // is formatted to 2 decimals by _Doubles.format.
                viewHolder.getView<TextView>(R.id.tv_buyParts).text = "税金:¥${if (taxes.isNullOrBlank()) "" else _Doubles.format(taxes.toDouble(), 2, true)}起"
                viewHolder.getView<TextView>(R.id.tv_price).text = formatRMBPrice(item.priceRetail, 12, 18)
                // The cart icon and earnings are hidden when goodsType or tradeType is "1".
                // Otherwise the cart icon shows, and earnings show only for a store main account.
                if (item.goodsType == "1" || item.tradeType == "1") {
                    viewHolder.getView<View>(R.id.iv_car).visibility = View.GONE
                    viewHolder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                } else {
                    viewHolder.getView<View>(R.id.iv_car).visibility = View.VISIBLE
                    if (UserInfoManager.isStoreMainAccount()) {
                        viewHolder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                        val shopCommission = item.shopCommission
                        viewHolder.getView<TextView>(R.id.tv_earnings).text = formatRMB(
                            "${if (shopCommission.isNullOrBlank()) "" else _Doubles.format(shopCommission.toDouble(), 2, true)}",
                            10
                        )
                    } else {
                        viewHolder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                    }
                }
                // Listeners are set again on every bind, so a recycled row acts on the item now
                // bound to it.
                viewHolder.getView<View>(R.id.iv_car).setOnClickListener {
                    qrcodeData._refreshData(
                        "skuId" to item.skuId,
                        "quantity" to item.quantity,
                    )
                }
                viewHolder.rootView.setOnClickListener {
                    // The quantity goes under "SFSAFAFS", the same extra key this screen reads as
                    // its keyword.
                    startActivity<GoodsDetailActivity>(
                        "EXTRA-ID" to item.skuId,
                        "SFSAFAFS" to item.quantity
                    )
                }
            }
        }

        recyclerView.adapter = adapter

        // Only the IME search action starts a search and returns true to consume the event; other
        // actions return false.
        edit_query.setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                // The text is taken as it is, even when empty; refreshData then skips the history
                // but still sends the request.
                keyword = edit_query.text.toString()
                refreshData()
                true
            }else{
                false
            }
        }

        edit_query.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Emptying the field resets the keyword, clears the results and shows the history
                // panel. The history title is shown only when there are history entries.
                if (s != null && s.isEmpty()) {
                    keyword = null
                    layout_history.visibility = View.VISIBLE
                    adapter._clearItemToUpdate()
                    if (historyAdapter._isEmpty()) {
                        layout_historyTitle.visibility = View.GONE
                    } else {
                        layout_historyTitle.visibility = View.VISIBLE
                    }
                }
            }
        })

        Utils.checkEditCleanEye(edit_query, iv_clean, null)

        historyAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_goods_attr) {

            // Shows at most 10 entries unless the history list is expanded
            override fun getItemCount(): Int {
                // Reads tv_expand's selected state, so toggling it requires notifyDataSetChanged,
                // as onClick does.
                if (tv_expand.isSelected) {
                    return super.getItemCount()
                } else {
                    return kotlin.math.min(10, super.getItemCount())
                }
            }

            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: String) {
                viewHolder.getView<TextView>(R.id.tv_name).text = item
                viewHolder.rootView.setOnClickListener {
                    // Tapping a history tag fills the field and searches; refreshData then moves
                    // that tag to the front.
                    _EditTexts.setText(edit_query, item)
                    keyword = item
                    refreshData()
                }
            }
        }
        recyclerViewHistory.adapter = historyAdapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_default -> {
                tv_default.isSelected = true
                tv_sales.isSelected = false
                tv_price.isSelected = false
                // Every tab click, including a repeat click on the default tab, sends a fresh
                // request.
                sortType = "1"
                refreshData()
            }

            R.id.tv_sales -> {
                // A second tap on the selected sales tab flips its checked state: checked means
                // "5" with select_sort, unchecked means "6" with select_sort2. Selecting the tab
                // from another tab always starts checked with "5".
                if (tv_sales.isSelected) {
                    tv_sales.isChecked = !tv_sales.isChecked
                    if (tv_sales.isChecked) {
                        tv_sales.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                        sortType = "5"
                    } else {
                        tv_sales.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort2, 0)
                        sortType = "6"
                    }
                } else {
                    tv_default.isSelected = false
                    tv_sales.isSelected = true
                    tv_price.isSelected = false
                    tv_sales.isChecked = true
                    tv_sales.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                    sortType = "5"
                }
                refreshData()
            }

            R.id.tv_price -> {
                // The price tab follows the sales tab's pattern, with "3" for checked and "4" for
                // unchecked.
                if (tv_price.isSelected) {
                    tv_price.isChecked = !tv_price.isChecked
                    if (tv_price.isChecked) {
                        tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                        sortType = "3"
                    } else {
                        tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort2, 0)
                        sortType = "4"
                    }
                } else {
                    tv_default.isSelected = false
                    tv_sales.isSelected = false
                    tv_price.isSelected = true
                    tv_price.isChecked = true
                    tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                    sortType = "3"
                }
                refreshData()
            }

            R.id.iv_shopcar -> {
                startActivity<ShopCarActivity>()
            }

            R.id.iv_del -> {
                // Empties the shown history and asynchronously deletes all stored History rows.
                historyAdapter._clearItemToUpdate()
                layout_historyTitle.visibility = View.GONE
                tv_expand.visibility = View.GONE
                _SQLManager.clearAllAsync(History())
            }

            R.id.tv_expand -> {
                // Toggles between the 10-item cap and the full list; the redraw makes getItemCount
                // take the new state.
                tv_expand.isSelected = !tv_expand.isSelected
                historyAdapter.notifyDataSetChanged()
            }

            R.id.tv_search -> {
                keyword = edit_query.text.toString()
                refreshData()
            }
        }
    }

    private fun refreshData() {
        // Hides the keyboard before each search.
        _EditTexts.hideInputMethod(edit_query)
        // A non-empty keyword is stored with the current time and moved to the front of the shown
        // history without a duplicate. For example, searching "c" in [a, b, c] gives [c, a, b].
        keyword?.takeIf { it.isNotEmpty() }?.let {
            _SQLManager.saveAsync(History(it, System.currentTimeMillis()))
            if (historyAdapter.listData.contains(it)) {
                historyAdapter.listData.remove(it)
            }
            historyAdapter._addItemToUpdate(0, it)
        }
        // The history panel is hidden for every search, even one with an empty keyword.
        layout_history.visibility = View.GONE
        // The same keyword goes out as both goodsName and key; sortType may be null if no tab has
        // been chosen.
        loadData._refreshDataWithQueue(
            "goodsName" to keyword,
            "key" to keyword,
            "sortType" to sortType,
        )
    }

}
