/*
 * Shows one goods item, looked up by the SKU id and quantity passed in the Intent, and turns the
 * user's choices into cart, order, share or customer-service actions. onCreate builds the views,
 * then initRequest sets up four LoadData requests and fires only the goods-info one. Its listener
 * gets the result, which fills the page through initData. initData also creates GoodsAttrDialog
 * once. The dialog's callback reports a chosen spec and an action type, and the page re-renders
 * before it acts on the currentSpec field. onResume reloads the cart count each time the screen
 * returns, for example from ShopCarActivity.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.order.OrderConfirmActivity
import com.syrazo.nestle.ui.order.ShopCarActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.syrazo.nestle.widget.dialog.GoodsAttrDialog
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_goods_detail.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Handles clicks for the tax icon, validity row, service button and cart icon through onClick. The
 * bottom buttons and coupon views get their own lambdas in initData.
 */
class GoodsDetailActivity: BaseActivity(),View.OnClickListener {
    override fun onResume() {
        super.onResume()
        // countData is already set because onResume follows onCreate, and initRequest assigns it
        // there.
        countData._refreshData()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_tax->{
                DialogUtils.showTaxHint(this)
            }
            R.id.tv_service->{
                // If data is still null (goods not yet loaded), the card sent is an empty JSON
                // object.
                val presetTag = JSONObject()
                data?.let {
                    presetTag.put("type","goods")
                    // Spaces are stripped from the goods name before it is put on the card.
                    presetTag.put("title",it.goodsName.replace(" ",""))
                    presetTag.put("desc","¥"+it.priceRetail)
                    presetTag.put("jump_url",it.goodsImages)
                    presetTag.put("img_url",it.frontCoverImage)
                }
                // The account type only changes the TAG text. The card JSON is URL-encoded the
                // same way in both branches with the one-argument URLEncoder.encode.
                if (UserInfoManager.isStoreMainAccount()){
                    Intents.internalStartActivity(this,KefuActivity::class.java,"SFSAFAFS" to "TAG=${URLEncoder.encode("门店-商品详情")}&card_info=${URLEncoder.encode(presetTag.toString())}")
                }else{
                    Intents.internalStartActivity(this,KefuActivity::class.java,"SFSAFAFS" to "TAG=${URLEncoder.encode("店员-商品详情")}&card_info=${URLEncoder.encode(presetTag.toString())}")
                }
            }
            R.id.layout_car->{
                // Opens the cart with request code 22.
                Intents.internalStartActivityForResult(this,ShopCarActivity::class.java,22)
            }
            R.id.tv_date->{
                // Goods of type "1" open the dialog in mode 1 (buy); all others open it in mode 2
                // (share), matching the right-hand button set in initData.
                if (data?.goodsType=="1"){
                    attrDialog?.show(1)
                }else{
                    attrDialog?.show(2)
                }
            }
        }
    }

    private var quantity:String?=null
    /**
     * Latest goods info, set by initData; onClick reads it for the service card and the dialog
     * mode.
     */
    internal var data:GoodsInfoEntity?=null
    private lateinit var skuId:String
    private lateinit var loadData:LoadData<GoodsInfoEntity>
    private lateinit var qrcodeData:LoadData<WxGoodsEntity>
    private lateinit var addData:LoadData<Void>
    lateinit var countData:LoadData<String>
    private var attrDialog:GoodsAttrDialog?=null
    /**
     * Spec whose isCurrent is "1" in the latest data. Every dialog action reads its skuId, goodsId
     * and tempCount.
     */
    private var currentSpec: GoodsInfoEntity.Spec?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_goods_detail)
        // A missing id becomes "" so the lateinit skuId is always set before initRequest uses it.
        skuId = intent?.getStringExtra("EXTRA-ID")?:""
        quantity = intent?.getStringExtra("SFSAFAFS")
        initView()
        // Must follow initView, since the listeners below touch synthetic views such as tv_count
        // and layout_context.
        initRequest()
    }

    private fun initRequest(){
        addData = LoadData(Api.ShopCarAdd,this)
        addData._setOnLoadingListener(addListener(this))
        countData = LoadData(Api.ShopCarCount,this)
        countData._setOnLoadingListener(object : SimpleRequestListener<String>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<String>) {
                // A null result counts as "0" and hides the badge; a result of "3" shows the badge
                // with 3.
                if ((result.data ?: "0") == "0") {
                    tv_count.visibility = View.INVISIBLE
                } else {
                    tv_count.visibility = View.VISIBLE
                    tv_count.text = result.data
                }
            }
        })
        qrcodeData = LoadData(Api.WxGoodsQR2,this)
        qrcodeData._setOnLoadingListener(qrcodeListener(this))
        loadData = LoadData(Api.GoodsInfo,this)
        loadData._setOnLoadingListener(goodsInfoListener(this,layout_context,loadData))
        // Only the goods-info request runs now. Cart-add and QR requests wait for dialog actions,
        // and the count request waits for onResume.
        loadData._refreshData("skuId" to skuId,"quantity" to quantity)
    }

    private fun initView(){
        iv_tax.setOnClickListener(this)
        tv_date.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        layout_car.setOnClickListener(this)
        // Narrow columns with a wide viewport and overview mode make the detail HTML fit the
        // screen width.
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        // Returning true consumes long presses, so the WebView shows no default long-press menu.
        webView.setOnLongClickListener { true }
        webView.webViewClient = webClient()

        // Fades the title bar in over the first 800 px of scroll: scrollY 400 gives alpha 0.5.
        // From 800 on it is held at 1, and the check skips needless resets.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            if (scrollY >= 800){
                if (layout_title.alpha!=1f){
                    layout_title.alpha = 1f
                }
            }else{
                layout_title.alpha = scrollY * 1.0f/800
            }
        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Position is zero-based, so the first of five images reads "1/5".
                tv_page.text = "${position+1}/${viewPager.adapter?.count}"
            }

        })
    }

    /**
     * Fills the page from one goods result. The dialog callback below also calls it again with the
     * dialog's entity.
     */
    internal fun initData(info:GoodsInfoEntity){
        data = info
        // Across all attributes, the last spec marked "1" wins. If none is marked, currentSpec
        // keeps its earlier value.
        for (attr in info.attrList){
            for (spec in attr.skuList){
                if (spec.isCurrent=="1"){
                    currentSpec = spec
                }
            }
        }
        // The dialog is created and given data only on the first call. Later calls re-render the
        // page but do not call initData on the dialog again.
        if(attrDialog==null){
            attrDialog = GoodsAttrDialog(this)
            attrDialog?.initData(info)
            // The page is re-rendered from the dialog's entity first, so currentSpec holds the
            // chosen spec before the action reads it.
            attrDialog?._setOnCallBackListener { type, data ->
                initData(data as GoodsInfoEntity)
                //1 立即购买 2 分享 3 代客下单 4 加入购物车
                when(type){
                    1->{
                        // Buy now sends a one-item array of buyCount and goodsId to the order
                        // confirmation screen with request code 55.
                        val jsonarray = JSONArray()
                        val json = JSONObject()
                        json.put("buyCount",currentSpec?.tempCount)
                        json.put("goodsId",currentSpec?.goodsId)
                        jsonarray.put(json)
                        Intents.internalStartActivityForResult(this,OrderConfirmActivity::class.java,55,"SFSAFAFS" to jsonarray.toString())
                    }
                    2->{
                        // Both share (2) and order-on-behalf (3) go through the QR request and its
                        // listener. Only type 3 also sends buyCount.
                        qrcodeData._loadData("skuId" to currentSpec?.skuId,"goodsId" to currentSpec?.goodsId,"shareType" to "2")
                    }
                    3->{
                        qrcodeData._refreshData("skuId" to currentSpec?.skuId,"goodsId" to currentSpec?.goodsId,"shareType" to "3","buyCount" to currentSpec?.tempCount)
                    }
                    4->{
                        val jsonarray = JSONArray()
                        val json = JSONObject()
                        json.put("buyCount",currentSpec?.tempCount)
                        // The cart request names the id d2bGoodsId, where the order payload uses
                        // goodsId.
                        json.put("d2bGoodsId",currentSpec?.goodsId)
                        jsonarray.put(json)
                        addData._refreshData("itemList" to jsonarray)
                    }
                }
            }
        }

        // Image URLs come from the comma-separated goodsImages. Each one is passed through
        // refererUrl before Glide loads it.
        viewPager.adapter = object : _BasePagerAdapter<String>(R.layout.item_page_image,info.goodsImages?.split(",")) {
            override fun bindViewHolder(holder: _BasePagerAdapter._ViewsHolder, position: Int, url: String?) {
                val image = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(image)
                        .load(url?.let { refererUrl(it) })
                        .into(image)
            }
        }
        // Each re-render resets the indicator to the first page of the new adapter.
        tv_page.text = "1/${viewPager.adapter?.count}"
        // No coupons hides the coupon block. layout_activeCoupon is then shown only if a special
        // offer exists below.
        if (info.couponList==null||info.couponList.isEmpty()){
            layout_coupon.visibility = View.GONE
        }else{
            layout_activeCoupon.visibility = View.VISIBLE
            layout_coupon.visibility = View.VISIBLE
            recyclerViewCoupon.adapter = object : _BaseRecyclerAdapter<GoodsInfoEntity.CouponItem>(R.layout.item_list_goods_coupon,info.couponList){
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsInfoEntity.CouponItem) {
                    holder.getView<TextView>(R.id.tv_coupon).text = item.actRule
                    holder.getView<TextView>(R.id.tv_coupon).setOnClickListener {
                        DialogUtils.showGoodsCoupon(this@GoodsDetailActivity,info)
                    }
                }
            }
            // A touch on the coupon list opens the dialog on ACTION_DOWN. It returns false, so the
            // list still gets the event.
            recyclerViewCoupon.setOnTouchListener { v, event ->
                if (v.id!=View.NO_ID&&event.action==MotionEvent.ACTION_DOWN){
                    DialogUtils.showGoodsCoupon(this,info)
                }
                false
            }
            layout_coupon.setOnClickListener {
                DialogUtils.showGoodsCoupon(this,info)
            }
        }
        // A special offer shows the activity row and its name, even when there are no coupons.
        info.specialOfferInfo?.let {
            layout_activeCoupon.visibility = View.VISIBLE
            layout_activeName.visibility = View.VISIBLE
            tv_coupon.text = it.actName
        }

        // A buyCountLimit of 0 drops the limit from the rule text, leaving only the minimum and
        // the step.
        if (info.buyCountLimit==0){
            tv_rule.text = "起购数为${info.buyCountLower}，按${info.buyCountStep}的倍数累加"
        }else{
            tv_rule.text = "起购数为${info.buyCountLower}，限购数量为${info.buyCountLimit}，按${info.buyCountStep}的倍数累加"
        }
        tv_name.text = info.goodsName
        tv_tax.text = "税金预估¥${info.taxes}"
        tv_sales.text = "剩余库存 ${info.inventoryNumber} | 已售 ${info.salesVolume}"
        tv_sales2.text = "剩余库存 ${info.inventoryNumber} | 已售 ${info.salesVolume}"
        // Trade type "1" hides the tax row and shows tv_sales. Any other value, null included,
        // shows the tax row and tv_sales2 with the same stock text.
        if ((info.tradeType?:"")=="1"){
            layout_tax.visibility = View.GONE
            tv_sales.visibility = View.VISIBLE
            tv_sales2.visibility = View.GONE
        }else{
            layout_tax.visibility = View.VISIBLE
            tv_sales.visibility = View.GONE
            tv_sales2.visibility = View.VISIBLE
        }
        tv_price.text = formatRMBPrice(info.priceRetail, 18, 18)
        Glide.with(iv_logo)
                .load(info.brandIconUrl?.let { refererUrl(it) })
                .into(iv_logo)
        // The validity label joins attribute names, spec name and term from the last current spec;
        // with none, a fallback text is shown.
        var attr: String? = null
        info.attrList?.forEach {
            it.skuList?.forEach {
                if (it.isCurrent=="1"){
                    attr = "${it.attrNames}， ${it.specName}， ${it.termOfValidity}"
                }
            }
        }
        tv_date.text = attr?:"暂无效期"
        tv_goodsSn.text = info.goodsId
        // The detail fragment is wrapped with a fixed-scale viewport and full-width images, so
        // pictures fit the WebView.
        val html = """<html><head><meta name="viewport" content="width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0"/><style>img { height: auto; width: auto; width:100%;}</style></head><body  style="margin:0;padding:0">${info.goodsDetail}</body></html>"""
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        // Type "1" goods get the cart icon, an add-to-cart button (mode 4) and buy (mode 1). Other
        // goods get order-on-behalf (mode 3) and share (mode 2).
        if(info.goodsType=="1"){
            layout_car.visibility = View.VISIBLE
            tv_left.text = "加入购物车"
            tv_left.setOnClickListener {
                attrDialog?.show(4)
            }
            // Status "0" disables the right button before stock is checked. Only an active item
            // with stock above 0 gets an enabled right button.
            if (info.status=="0"){
                //0 下架
                tv_right.isEnabled = false
                tv_right.text = "商品已下架"
            }else{
                if (info.inventoryNumber==0){
                    //无库存
                    tv_right.isEnabled = false
                    tv_right.text = "缺货"
                }else{
                    tv_right.isEnabled = true
                    tv_right.text = "立即购买"
                    tv_right.setOnClickListener { attrDialog?.show(1) }
                }
            }
        }else{
            tv_left.text = "代客下单"
            tv_left.setOnClickListener { attrDialog?.show(3) }
            // Same status and stock checks as above; here the enabled button shares instead of
            // buying.
            if (info.status=="0"){
                //0 下架
                tv_right.isEnabled = false
                tv_right.text = "商品已下架"
            }else{
                if (info.inventoryNumber==0){
                    //无库存
                    tv_right.isEnabled = false
                    tv_right.text = "缺货"
                }else{
                    tv_right.isEnabled = true
                    tv_right.text = "分享"
                    tv_right.setOnClickListener { attrDialog?.show(2) }
                }
            }
        }
    }
}
