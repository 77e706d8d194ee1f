/*
 * Drives the home screen of a store app: it shows store earnings, sales and member figures, a
 * rotating notice line, an advert banner pager, a one-time opening advert dialog, and a grid of
 * shortcut tiles. The pull-to-refresh header starts the home request. Each successful home load
 * then triggers the sales request and rebuilds the notices and banner from the new data. The
 * notice rotation is a self-reposting Runnable on a main-thread Handler. It reads the shared
 * `data` and `index` fields and is stopped and restarted around pause, resume and each home load.
 * The store header is refreshed by EventBus events that are received only between onViewCreated
 * and onDestroyView.
 */
package com.syrazo.nestle.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.king.zxing.CameraScan
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.StoreSalesEntity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatBigDoubleValue
import com.syrazo.nestle.tools.formatBigIntValue
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.WebInfoActivity
import com.syrazo.nestle.ui.goods.MaterialActivity
import com.syrazo.nestle.ui.store.ClientManagerActivity
import com.syrazo.nestle.ui.store.MoneyManagerActivity
import com.syrazo.nestle.ui.store.PurchaseDetailActivity
import com.syrazo.nestle.ui.store.ScanOutboundActivity
import com.syrazo.nestle.widget.LinePageIndicator
import com.syrazo.nestle.widget.TTFTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Views
import com.zhusx.core.widget._LooperViewPager
import com.zhusx.core.widget.view._FrameLayout
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.nullOrEmptyHint
import com.zhusx.kotlin.startActivity
import com.zhusx.kotlin.startActivityForResult
import com.zhusx.kotlin.glide.CircleCropBorder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlin.math.abs

class HomeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Built when the fragment is constructed, so it is bound to that thread's Looper (the main
     * thread), and the ticker's view updates run there.
     */
    private val handler = Handler()
    /**
     * Running position in the notice list, taken modulo the list size on each tick; it is not
     * reset when new data arrives, so rotation continues from the old count.
     */
    private var index = 0
    /**
     * Shows one notice per tick and reposts itself every 6 seconds. With three notices and index
     * 0, the ticks show items 1, 2, 0, 1 and so on, so the first item appears only after the list
     * wraps.
     */
    private val noticeTicker: Runnable = object : Runnable {
        override fun run() {
            if (data == null || data!!.messageList.isNullOrEmpty())
                return
            val isOne = data != null && data!!.messageList?.size == 1
            // A single notice is shown once with no repost, so the chain ends here until initData
            // or onResume posts it again.
            if (isOne) {
                data!!.messageList?.first()?.let {
                    requireView().findViewById<TextSwitcher>(R.id.textSwitcher).setCurrentText(it.title)
                    requireView().findViewById<TextSwitcher>(R.id.textSwitcher).setOnClickListener { _ ->
                        startActivity<WebInfoActivity>("EXTRA-ID" to it.id)
                    }
                }
                return
            }

            index++
            data!!.messageList?.get(index % data!!.messageList!!.size)?.let {
                // showNext swaps to the other child with its animation, and setCurrentText then
                // writes the title into the child that is now visible; the click target is
                // replaced on every tick so it always opens the notice on screen.
                requireView().findViewById<TextSwitcher>(R.id.textSwitcher).showNext()
                requireView().findViewById<TextSwitcher>(R.id.textSwitcher).setCurrentText(it.title)
                requireView().findViewById<TextSwitcher>(R.id.textSwitcher).setOnClickListener { _ ->
                    startActivity<WebInfoActivity>("EXTRA-ID" to it.id)
                }
            }

            handler.postDelayed(this, 6000)
        }
    }
    /**
     * Latest home response, kept for the ticker; it stays null until the first successful home
     * load, and until then every tick returns at once.
     */
    private var data: HomeEntity? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A zero-saturation color matrix on a hardware layer draws the whole page in grayscale.
        if (UserInfoManager.isGrayTheme)
            with(Paint()) {
                val cm = ColorMatrix()
                cm.setSaturation(0f)
                colorFilter = ColorMatrixColorFilter(cm)
                view.setLayerType(View.LAYER_TYPE_HARDWARE, this)
            }

        // initView must run first because it fills the header through changeInfo. Clicks arrive
        // only after this method returns, so the lateinit loaders set in initRequest are ready
        // when onClick or onActivityResult use them.
        initView()
        initRequest()

        // Paired with the unregister in onDestroyView, so events reach changeInfo only while
        // requireView can succeed.
        EventBus.getDefault().register(this)
    }

    private lateinit var salesData: LoadData<StoreSalesEntity>
    /**
     * One-shot flag for the opening advert, held only in memory, so the dialog is shown after the
     * first home load of this fragment instance and not on later refreshes.
     */
    private var isShowOpenAdvert = false
    private fun initRequest() {
        salesData = LoadData(Api.StoreSales, this)
        salesData._setOnLoadingListener(object : SimpleRequestListener<StoreSalesEntity>() {
            override fun onLoadStart(api: Api, request: HttpRequest) {
                // One full turn about the icon's center in 400 ms, played each time a sales
                // request starts.
                val animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                animation.duration = 400
                requireView().findViewById<ImageView>(R.id.iv_refresh).startAnimation(animation)
            }

            // Sales figures are updated only when the response carries data; otherwise the
            // previous numbers stay on screen.
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreSalesEntity>) {
                result.data?.let {
                    requireView().findViewById<TTFTextView>(R.id.tv_totalEarnings).text = formatBigDoubleValue(it.allIncome)
                    requireView().findViewById<TTFTextView>(R.id.tv_monthEarnings).text = formatBigDoubleValue(it.monthIncome)
                    requireView().findViewById<TTFTextView>(R.id.tv_canEarnings).text = formatBigDoubleValue(it.canWithdrawAmount)

                    requireView().findViewById<TTFTextView>(R.id.tv_totalSales).text = formatBigDoubleValue(it.stockGoodsAmount)
                    requireView().findViewById<TTFTextView>(R.id.tv_todaySales).text = formatBigDoubleValue(it.dayStockGoodsAmount)
                    requireView().findViewById<TTFTextView>(R.id.tv_monthSales).text = formatBigDoubleValue(it.monthStockGoodsAmount)

                    requireView().findViewById<TTFTextView>(R.id.tv_totalUser).text = formatBigIntValue(it.memberCount)
                    requireView().findViewById<TTFTextView>(R.id.tv_todayUser).text = formatBigIntValue(it.dayMemberCount)
                    requireView().findViewById<TTFTextView>(R.id.tv_monthUser).text = formatBigIntValue(it.monthMemberCount)
                }
            }

            // On a sales error nothing is changed, so the last shown figures remain.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<StoreSalesEntity>?, errorFlag: Boolean, message: String) {
            }
        })

        qrStoreData = LoadData(Api.WxStoreQR, this)
        // The completion hook is empty; the share dialog is opened from the lambda given with the
        // request in onClick.
        qrStoreData._setOnLoadingListener(object : SimpleProgressRequestListener<WxStoreEntity>(this@HomeFragment) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxStoreEntity>) {
            }
        })
        homeData = LoadData(Api.Home, this)
        homeData._setOnLoadingListener(object : SimpleRequestListener<HomeEntity>() {
            // The header is closed before the views are rebuilt; the sales figures are reloaded
            // after every home load, including pull-to-refresh.
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<HomeEntity>) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                salesData._refreshData()
                initData(result.data)
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<HomeEntity>?, errorFlag: Boolean, message: String) {
                // A delay of 0 closes the refresh header at once on failure.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)
            }
        })
        // Request parameters are set, and both listeners are attached, before autoRefresh below
        // fires the first request through the refresh listener.
        homeData._setRequestParams()

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener {
                // When _refreshData returns false, the header is closed right away, because no
                // load callback will finish it.
                if (!homeData._refreshData())
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)
            }
            .autoRefresh()
    }


    private fun initView() {
        requireView().findViewById<LinearLayout>(R.id.layout_11).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_12).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_13).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_21).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_22).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_23).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_31).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_32).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_33).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_share).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_task).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_live).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_material).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_qrcode).setOnClickListener(this)
        requireView().findViewById<_LinearLayout>(R.id.layout_refresh).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_taocan).setOnClickListener(this)

        // Both children come from this layout; TextSwitcher accepts only TextView children, so its
        // root must be a TextView.
        requireView().findViewById<TextSwitcher>(R.id.textSwitcher).setFactory {
            LayoutInflater.from(requireActivity())
                .inflate(R.layout.item_switcher_notify, null, false)
        }

        // Called directly so the store header is filled before any change event is posted.
        changeInfo(Constant.NOTIFY_CHANGE_INFO)

        val dp30 = dp(30)
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                if (abs(scrollY) >= dp30) {
                    // Beyond 30dp the background is fully opaque, and the alpha is written only
                    // when it is not already 1.
                    if (requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha != 1f)
                        requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha = 1f
                } else {
                    // Alpha rises linearly over the first 30dp. At a density of 3, dp30 is 90 px,
                    // so scrollY 45 gives alpha 0.5.
                    requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha = abs(scrollY) * 1f / dp30
                }
            })
    }

    /**
     * Rebuilds the notice row, the banner and the one-time advert from a fresh home response.
     */
    private fun initData(data: HomeEntity) {
        this.data = data
        // Clears any pending tick so that repeated loads never run two rotation chains at once; a
        // new chain is posted only when there are notices.
        handler.removeCallbacks(noticeTicker)
        if (data.messageList.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layout_notify).visibility = View.GONE
            // The info card switches to a different background drawable depending on whether the
            // notice row is shown.
            requireView().findViewById<LinearLayout>(R.id.layout_info).setBackgroundResource(R.drawable.ic_home_info2_bg)
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_notify).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_info).setBackgroundResource(R.drawable.ic_home_info_bg)
            handler.post(noticeTicker)
        }

        // A new adapter is created on each load, so the pager always reflects the latest banner
        // list.
        requireView().findViewById<_LooperViewPager>(R.id.viewPager).adapter = object :
            _BasePagerAdapter<HomeEntity.BannerAdvert>(R.layout.item_page_image, data.bannerAdvertList) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: HomeEntity.BannerAdvert) {
                val img = holder.getView<ImageView>(R.id.iv_image)
                // The gray color serves as placeholder, as error image and, when the cover image
                // is null and the model passed to Glide is null, as fallback.
                Glide.with(img)
                    .load(item.adFrontCoverImage?.refererUrl())
                    .error(R.color.bg_gray)
                    .placeholder(R.color.bg_gray)
                    .fallback(R.color.bg_gray)
                    .into(img)

                holder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                    item.clickAdvert(it)
                }
            }
        }
        // The indicator is bound after the adapter is set, so it sees the new page count.
        requireView().findViewById<LinePageIndicator>(R.id.indicatorView)
            .setupWithViewPager(requireView().findViewById<_LooperViewPager>(R.id.viewPager))
        // The banner container is hidden for a null or empty list, though the adapter is still
        // set.
        if (data.bannerAdvertList.isNullOrEmpty())
            requireView().findViewById<_FrameLayout>(R.id.layout_banner).visibility = View.GONE
        else
            requireView().findViewById<_FrameLayout>(R.id.layout_banner).visibility = View.VISIBLE

        // The flag is set before the advert is checked, so if the first load has no opening
        // advert, none is shown on later loads either.
        if (!isShowOpenAdvert) {
            isShowOpenAdvert = true
            val advert = data.openAdvertList?.firstOrNull()
            if (advert != null) {
                // An advert with isNotice equal to "1" opens the notice dialog, and any other
                // value opens the full-screen dialog. The host must be MainActivity, because the
                // cast throws otherwise.
                if (advert.isNotice == "1") {
                    (activity as MainActivity).showDialog(DialogUtils.getHomeNotify(requireActivity(), advert))
                } else {
                    (activity as MainActivity).showDialog(DialogUtils.getHomeScreen(requireActivity(), data.openAdvertList!!.first()))
                }
            }
        }
    }

    /**
     * Tiles are laid out as rows 1 to 3 and columns 1 to 3: the row picks the target screen, and
     * the column picks the value 0, 1 or 2 sent under the "ASDFASDFASF" extra.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_11 -> {
                startActivity<PurchaseDetailActivity>("ASDFASDFASF" to 0)
            }
            R.id.layout_12 -> {
                startActivity<PurchaseDetailActivity>("ASDFASDFASF" to 1)
            }
            R.id.layout_13 -> {
                startActivity<PurchaseDetailActivity>("ASDFASDFASF" to 2)
            }

            // Money tiles use request code 99, so a RESULT_OK return reloads the sales figures in
            // onActivityResult.
            R.id.layout_21 -> {
                startActivityForResult<MoneyManagerActivity>(99, "ASDFASDFASF" to 0)
            }
            R.id.layout_22 -> {
                startActivityForResult<MoneyManagerActivity>(99, "ASDFASDFASF" to 1)
            }
            R.id.layout_23 -> {
                startActivityForResult<MoneyManagerActivity>(99, "ASDFASDFASF" to 2)
            }

            R.id.layout_31 -> {
                startActivity<ClientManagerActivity>("ASDFASDFASF" to 0)
            }
            R.id.layout_32 -> {
                startActivity<ClientManagerActivity>("ASDFASDFASF" to 1)
            }
            R.id.layout_33 -> {
                startActivity<ClientManagerActivity>("ASDFASDFASF" to 2)
            }
            // Reloads only the sales figures, not the home data.
            R.id.layout_refresh -> {
                salesData._refreshData()
            }
            R.id.tv_live -> {
                showCustomToast("功能开发中")
            }
            R.id.tv_material -> {
                startActivity<MaterialActivity>()
            }
            // Switches the host MainActivity to its page at position 2.
            R.id.tv_more -> {
                (activity as MainActivity).goPage(2)
            }
            // 扫码出库
            R.id.tv_qrcode -> {
                startActivity<ScanOutboundActivity>()
            }
            // Fetches the store QR data on each tap and opens the share dialog with the result.
            R.id.tv_share -> {
                qrStoreData._refreshDataWithExtra { result ->
                    DialogUtils.showShareStore(requireActivity(), result.data)
                }
            }
            R.id.tv_taocan -> {
                showCustomToast("功能开发中")
            }
            R.id.tv_task -> {
                showCustomToast("功能开发中")
            }
        }
    }

    /**
     * Initialized in initRequest; home loads also drive the sales reloads.
     */
    private lateinit var homeData: LoadData<HomeEntity>
    private lateinit var qrStoreData: LoadData<WxStoreEntity>

    /**
     * Runs in EventBus's default thread mode, on the thread that posts the event. It is also
     * called directly from initView.
     */
    @Subscribe
    fun changeInfo(key: String) {
        // Only NOTIFY_CHANGE_INFO updates the header, and nothing changes while
        // UserInfoManager.store is null.
        if (key == Constant.NOTIFY_CHANGE_INFO) {
            // 修改标签信息
            UserInfoManager.store?.let { data ->
                requireView().findViewById<ImageView>(R.id.iv_header)?.let { img ->
                    Glide.with(img)
                        .load(data.shopLogo?.refererUrl())
                        .apply(
                            RequestOptions.bitmapTransform(
                                CircleCropBorder(_Views.dip2px(1.5f), Color.parseColor("#5A3B9E"))
                            )
                                .error(R.drawable.ic_home_store_header)
                                .placeholder(R.drawable.ic_home_store_header)
                                .fallback(R.drawable.ic_home_store_header)
                        )
                        .into(img)
                }
                requireView().findViewById<TextView>(R.id.tv_name)?.let { txt ->
                    txt.text = data.shopName
                }
                // The level label and purchase row are only ever made visible here, never hidden
                // again, so they stay shown once a main-account update has run.
                if (UserInfoManager.isStoreMainAccount()) {
                    requireView().findViewById<_TextView>(R.id.tv_level).visibility = View.VISIBLE
                    requireView().findViewById<_TextView>(R.id.tv_level).text = data.levelName.nullOrEmptyHint("暂无等级")
                    requireView().findViewById<LinearLayout>(R.id.layout_purchase).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts the notice rotation when the page returns to the foreground; a pending tick
        // (posted by a refresh while paused) is cleared first, so only one chain runs.
        handler.removeCallbacks(noticeTicker)
        handler.post(noticeTicker)
    }

    /**
     * Stops the rotation while the page is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(noticeTicker)
    }

    /**
     * Unregistering here matches the register call in onViewCreated; changeInfo calls requireView,
     * which throws once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; a cancelled money screen leaves the figures as they
        // are.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                55 -> {
                    showToast(CameraScan.parseScanResult(data))
                }
                99 -> {
                    salesData._refreshData()
                }
            }
        }
    }
}
