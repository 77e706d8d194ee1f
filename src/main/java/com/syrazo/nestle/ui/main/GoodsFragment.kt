/*
 * Shows a goods screen with a banner of adverts, a strip of category tabs, a paged goods list, a
 * cart-count badge and a share dialog for each item. Each data source is a LoadData bound to an
 * Api endpoint, and its listener writes the result straight into views. Tab taps re-query the
 * shared goods list with different parameters, and the cart icon on an item row requests share
 * data for that item. initView must run before initRequest, because the list listener is built
 * with the item adapter that initView assigns. onResume then refreshes the cart count every time
 * and the categories only while they have no cache.
 */
package com.syrazo.nestle.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.GoodsCategoryEntity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.syrazo.nestle.ui.goods.GoodsSearchActivity
import com.syrazo.nestle.ui.order.ShopCarActivity
import com.syrazo.nestle.widget.LinePageIndicator
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.entity.IdName
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.core.widget._LooperViewPager
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.setTextBold

class GoodsFragment : BaseFragment() {

    /**
     * Tab strip adapter; its items are rebuilt by the category listener, with two fixed entries
     * always placed before the server categories.
     */
    private lateinit var tabAdapter: _BaseRecyclerAdapter<IdName>
    /**
     * Goods list adapter, handed to SimpleListRequestListener in initRequest, so it must already
     * be assigned when that method runs.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>

    /**
     * Banner adverts; refreshed once each time the view is created.
     */
    private lateinit var advData: LoadData<List<HomeEntity.BannerAdvert>>
    private lateinit var categoryData: LoadData<List<GoodsCategoryEntity>>
    /**
     * Cart item count, returned as a string and shown in the tv_count badge.
     */
    private lateinit var shopData: LoadData<String>
    /**
     * Share data for one item, requested from an item's cart icon and shown through
     * DialogUtils.showShareGoods.
     */
    private lateinit var qrcodeData: LoadData<WxGoodsEntity>

    /**
     * Goods list request shared by every tab; each tap re-runs it with that tab's parameters.
     */
    lateinit var loadData: LoadData<GoodsListEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_main_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and adapters come first, because initRequest reads the adapter and the refresh
        // layout when it builds the list listener.
        initView()
        initRequest()
    }

    private fun initRequest() {
        advData = LoadData(Api.GoodsAdv, this)
        advData._setOnLoadingListener(object : SimpleRequestListener<List<HomeEntity.BannerAdvert>>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<List<HomeEntity.BannerAdvert>>
            ) {
                // Only a non-empty result touches the views; a null or empty list leaves the
                // banner layout as it is.
                if (!result.data.isNullOrEmpty()) {
                    requireView().findViewById<View>(R.id.layout_banner).visibility = View.VISIBLE
                    requireView().findViewById<_LooperViewPager>(R.id.viewPager).apply {
                        // A new pager adapter is built on every successful load, bound to that
                        // result's list.
                        adapter = object : _BasePagerAdapter<HomeEntity.BannerAdvert>(
                            R.layout.item_page_image,
                            result.data
                        ) {
                            override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: HomeEntity.BannerAdvert) {
                                holder.getView<ImageView>(R.id.iv_image).let {
                                    Glide.with(it)
                                        .load(s.adFrontCoverImage?.refererUrl())
                                        .apply(
                                            RequestOptions.bitmapTransform(
                                                MultiTransformation(
                                                    CenterCrop(),
                                                    RoundedCorners(8.dp())
                                                )
                                            )
                                        )
                                        .into(it)
                                    // The row click goes to the advert's own clickAdvert, together
                                    // with the view that was clicked.
                                    holder.rootView.setOnClickListener { clicked ->
                                        s.clickAdvert(clicked)
                                    }
                                }
                            }
                        }
                    }
                    // The indicator is attached after the pager has its adapter.
                    requireView().findViewById<LinePageIndicator>(R.id.indicatorView).let {
                        it.setupWithViewPager(requireView().findViewById<_LooperViewPager>(R.id.viewPager))
                    }
                }
            }
        })
        advData._refreshData()

        //分类
        categoryData = LoadData(Api.GoodsCategory, this)
        // Tab positions are fixed: 0 is "all goods" with an empty id, 1 is the sales ranking with
        // id "5", and server categories start at 2. For example, three categories give five tabs;
        // a null result gives only the two fixed tabs.
        categoryData._setOnLoadingListener(object : SimpleRequestListener<List<GoodsCategoryEntity>>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<List<GoodsCategoryEntity>>
            ) {
                val list: MutableList<IdName> = mutableListOf()
                list.add(IdName("", "全部商品"))
                list.add(IdName("5", "销量排行"))
                val data = result.data
                if (data != null) {
                    for (entity in data) {
                        list.add(IdName(entity.categoryId, entity.appletShowName))
                    }
                }
                // The whole tab list is replaced, and the selected index inside the adapter is
                // kept.
                tabAdapter._setItemToUpdate(list)
            }
        })
        shopData = LoadData(Api.ShopCarCount, this)
        shopData._setOnLoadingListener(object : SimpleRequestListener<String>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<String>) {
                // A null count or "0" hides the badge with INVISIBLE, so the badge keeps its space
                // in the layout.
                if (result.data != null && result.data != "0") {
                    requireView().findViewById<_TextView>(R.id.tv_count).visibility = View.VISIBLE
                    requireView().findViewById<_TextView>(R.id.tv_count).text = result.data
                } else {
                    requireView().findViewById<_TextView>(R.id.tv_count).visibility = View.INVISIBLE
                }
            }

        })
        //生成商品分享二维码
        qrcodeData = LoadData(Api.WxGoodsQR, this)
        // The progress listener wraps the request, and the share dialog opens only on completion,
        // using the returned data.
        qrcodeData._setOnLoadingListener(object : SimpleProgressRequestListener<WxGoodsEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
                DialogUtils.showShareGoods(requireActivity(), result.data)
            }
        })
        loadData = LoadData(Api.GoodsList, this)
        // The listener gets the refresh layout, this LoadData and the list adapter, and it fills
        // the list from the results.
        loadData._setOnLoadingListener(SimpleListRequestListener(
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
            loadData,
            adapter
        ))
        // The first load has no parameters, the same as tapping tab 0, which starts selected.
        loadData._refreshData()
    }

    private fun initView() {
        requireView().findViewById<_LinearLayout>(R.id.layout_search).setOnClickListener(this)
        requireView().findViewById<View>(R.id.iv_shopCar).setOnClickListener(this)
        // Nothing is changed for other accounts, so layout_car keeps its layout visibility.
        if (UserInfoManager.isStoreMainAccount()) {
            requireView().findViewById<View>(R.id.layout_car).visibility = View.VISIBLE
        }
        tabAdapter = object : _BaseRecyclerAdapter<IdName>(R.layout.item_list_category_tag) {
            // Selected tab position; it starts at 0 to match the unfiltered first load.
            var index: Int = 0
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: IdName) {
                holder.getView<TextView>(R.id.tv_name).text = s.name
                // The background depends on the row's distance from the selected tab. With index
                // 2, position 3 gets ic_category_index_1, position 2 gets the white left-rounded
                // background, position 1 gets ic_category_index_2, and all others are transparent.
                if (position - 1 == index) {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.ic_category_index_1)
                } else if (position == index) {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.corners_white_left_bg)
                } else if (position + 1 == index) {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.ic_category_index_2)
                } else {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(android.R.color.transparent)
                }
                if (position == index) {
                    holder.rootView.isSelected = true
                    holder.getView<TextView>(R.id.tv_name).setTextBold(true)
                } else {
                    holder.rootView.isSelected = false
                    holder.getView<TextView>(R.id.tv_name).setTextBold(false)
                }
                // A tap updates index and redraws every row, so the neighbouring backgrounds move
                // too, and then it reloads the list. Tab 1 sends sortType "5" rather than its id,
                // tabs from 2 send categoryId1 with that tab's id, and tab 0 sends no parameters.
                holder.rootView.setOnClickListener {
                    index = position
                    notifyDataSetChanged()
                    // 0: 全部商品, 1: 销量排行, 其余按分类筛选
                    when (index) {
                        0 -> {
                            loadData._refreshData()
                        }

                        1 -> loadData._refreshData("sortType" to "5")
                        else -> loadData._refreshData("categoryId1" to s.id)
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = tabAdapter

        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(
            R.layout.item_list_goods
        ) {
            // This empty layout is used when the goods list has no items, with the text and icon
            // set below.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无相关内容"
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    R.drawable.ic_empty_goods,
                    0,
                    0
                )
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Item) {
                // The same gray rounded drawable covers loading, error and a null image URL.
                holder.getView<ImageView>(R.id.iv_image).let { view ->
                    Glide.with(view)
                        .load(s.frontCoverImage?.refererUrl())
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCorners(8.dp())
                                )
                            ).error(R.drawable.round_gray_8_bg).placeholder(R.drawable.round_gray_8_bg)
                                .fallback(R.drawable.round_gray_8_bg)
                        )
                        .into(view)
                }
                // For tradeType "1" the name is plain and the tax line is hidden. Any other value
                // puts the ic_order_tag image span before the name and shows the tax line.
                if (s.tradeType == "1") {
                    holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                    holder.getView<View>(R.id.tv_buyParts).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_name).text = _Span.newSpan("图标")
                        .setImage(R.drawable.ic_order_tag)
                        .append(" ${s.goodsName}")
                        .build()
                    holder.getView<View>(R.id.tv_buyParts).visibility = View.VISIBLE
                }
                // Combines the attribute names and the pack quantity, such as "红色；6件装".
                holder.getView<TextView>(R.id.tv_attr).text = "${s.attrNames}；${s.quantity}件装"
                holder.getView<TextView>(R.id.tv_buyParts).text =
                    "税金:¥${s.taxes?.takeIf { it.isNotBlank() }?.let { _Doubles.format(it.toDouble(), 2, true) }.orEmpty()}起"

                holder.getView<TextView>(R.id.tv_price).text = s.priceRetail.formatRMBPrice(12, 18)

                // For goodsType "1" both the cart icon and earnings are hidden. For other types
                // the cart icon shows, and earnings show only for a store main account.
                if (s.goodsType == "1") {
                    holder.getView<View>(R.id.iv_car).visibility = View.GONE
                    holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.iv_car).visibility = View.VISIBLE
                    if (UserInfoManager.isStoreMainAccount()) {
                        holder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_earnings).text =
                            (s.shopCommission?.takeIf { it.isNotBlank() }?.let {
                                _Doubles.format(
                                    it.toDouble(),
                                    2,
                                    true
                                )
                            } ?: "").formatRMB(10)
                    } else {
                        holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                    }
                }

                // The cart icon does not add to the cart; it asks qrcodeData for share data for
                // this skuId and quantity. The listener is set even when the icon is hidden.
                holder.getView<View>(R.id.iv_car).setOnClickListener {
                    qrcodeData._refreshData("skuId" to s.skuId, "quantity" to s.quantity)
                }

                holder.rootView.setOnClickListener {
                    // Opens the detail screen with the item's skuId and quantity under the two
                    // extra keys shown.
                    Intents.internalStartActivity(
                        this@GoodsFragment,
                        GoodsDetailActivity::class.java,
                        arrayOf("EXTRA-ID" to s.skuId, "SFSAFAFS" to s.quantity)
                    )
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // The badge is refreshed on every resume, so changes made on other screens show up on
        // return.
        shopData._refreshData()
        // Categories are requested here rather than in initRequest, and only while no cached
        // result exists, so they are not fetched again on each resume.
        if (!categoryData._hasCache()) {
            categoryData._refreshData()
        }
    }

    /**
     * Handles only the two views that initView registered with this fragment as their click
     * listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_shopCar -> {
                Intents.internalStartActivity(this, ShopCarActivity::class.java, arrayOf())
            }

            R.id.layout_search -> {
                Intents.internalStartActivity(this, GoodsSearchActivity::class.java, arrayOf())
            }
        }
    }
}
