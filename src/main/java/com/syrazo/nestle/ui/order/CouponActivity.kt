/*
 * Shows the user's coupons in three ViewPager tabs. Each tab is a CouponFragment whose integer
 * type (0, 1 or 2) is set by the pager adapter when it creates the page. A fragment first builds
 * its recycler adapter, then starts a list request chosen by type; that request's
 * SimpleListRequestListener fills the adapter and drives the refresh layout. The same type decides
 * how bindViewHolder draws each coupon and what its action button does. On tab 0 the button fires
 * a second request, getData, and when that finishes the list is refreshed.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.CouponListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.ui.main.MainActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._TextViews
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import kotlinx.android.synthetic.main.activity_coupon.*
import kotlinx.android.synthetic.main.fragment_list_refresh.view.*
import java.text.DecimalFormat

class CouponActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)
        initView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called, so no state is saved and the pages come anew from getItem, values set
    }

    private fun initView() {
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that page yet, so type is assigned once per created page. Positions 0, 1 and 2 line up
        // with the when branches in initRequest and bindViewHolder.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = 3

            override fun getItem(position: Int): Fragment = CouponFragment().also { it.type = position }
        }
        // The tabs are built from this adapter's three pages, and tab selection and swiping stay
        // in sync with the pager.
        tabLayout.setupWithViewPager(viewPager)
    }

    class CouponFragment : BaseFragment() {
        /**
         * Chooses the list endpoint and the item rendering. Any value other than 0, 1 or 2 makes
         * initRequest start no list request, and bindViewHolder skips the type-specific part,
         * drawing only the date and description.
         */
        var type: Int = 0
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run first: initRequest hands the adapter to each list listener, and
            // reading the lateinit adapter before it is set would throw
            // UninitializedPropertyAccessException.
            initView()
            initRequest()
        }

        /**
         * Request used by the claim button in tab 0. It is set at the start of initRequest, before
         * any list request is started, so it already exists when rows are bound and clicked.
         */
        private lateinit var getData: LoadData<Void>
        private fun initRequest() {
            getData = LoadData<Void>(Api.GetCoupon, this)
            // When a claim finishes, the server message is shown and autoRefresh starts a refresh
            // on the same layout the list listener uses, so the tab's list is reloaded.
            getData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                    override fun __onComplete(
                        request: HttpRequest,
                        result: IHttpResult<Void>
                    ) {
                        this@CouponFragment.showToast(result.message)
                        requireView().smartRefreshLayout.autoRefresh()
                    }
                })
            // Each tab loads from its own endpoint, but every listener feeds the same adapter of
            // CouponListEntity.Item rows.
            when (type) {
                0 -> {
                    // For tab 0 the response is typed as a plain list of items, while tabs 1 and 2
                    // expect a CouponListEntity.
                    val data = LoadData<List<CouponListEntity.Item>>(
                        Api.CouponGet,
                        this
                    )
                    data._setOnLoadingListener(
                        SimpleListRequestListener<List<CouponListEntity.Item>>(
                            requireView().smartRefreshLayout,
                            data,
                            adapter
                        )
                    )
                    // Sets empty request parameters instead of loading directly. The load itself
                    // is started by the refresh layout's autoRefresh on the next line.
                    data._setRequestParams()
                    requireView().smartRefreshLayout.autoRefresh()
                }
                1 -> {
                    val data = LoadData<CouponListEntity>(
                        Api.CouponUse,
                        this
                    )
                    data._setOnLoadingListener(
                        SimpleListRequestListener<CouponListEntity>(
                            requireView().smartRefreshLayout,
                            data,
                            adapter
                        )
                    )
                    // Tabs 1 and 2 start loading right away through _refreshData, without going
                    // through the refresh layout's auto-refresh.
                    data._refreshData()
                }
                2 -> {
                    val data = LoadData<CouponListEntity>(
                        Api.CouponUsed,
                        this
                    )
                    data._setOnLoadingListener(
                        SimpleListRequestListener<CouponListEntity>(
                            requireView().smartRefreshLayout,
                            data,
                            adapter
                        )
                    )
                    data._refreshData()
                }
            }

        }

        /**
         * Created in initView and read by initRequest and its listeners, so its lifetime matches
         * the fragment's view.
         */
        private lateinit var adapter: _BaseRecyclerAdapter<CouponListEntity.Item>
        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<CouponListEntity.Item>(R.layout.item_list_coupon) {

                // Fills the empty layout given by getEmptyLayoutResource: the text plus an image
                // placed above it (top slot of the compound drawables).
                override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                    holder.getView<TextView>(R.id.tv_empty).text = "暂无优惠券记录"
                    holder.getView<TextView>(R.id.tv_empty).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_empty_coupon,0,0)
                }

                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty_80
                }

                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    s: CouponListEntity.Item
                ) {
                    // Rendering depends on the tab. Tab 0 offers a claim button, tab 1 a use
                    // button, and tab 2 shows the coupon greyed out with no action.
                    when (type) {
                        0 -> {
                            // A null couponType becomes "" and matches no branch, so the image and
                            // value are not set for that row. Types "1" and "11" are drawn as a
                            // money amount, and "2" and "12" as a discount followed by 折.
                            when (s.couponType ?: "") {
                                "1" -> {
                                    holder.getView<ImageView>(R.id.iv_coupon)
                                        .setImageResource(R.drawable.ic_coupon_value)
                                    val discountMoney = s.discountMoney
                                    holder.getView<TextView>(R.id.tv_value).text =
                                        _Span.newSpan("¥")
                                            .setTextSize(24)
                                            .append(if (discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(discountMoney)))
                                            .build()
                                }
                                "11" -> {
                                    holder.getView<ImageView>(R.id.iv_coupon)
                                        .setImageResource(R.drawable.ic_coupon_value)
                                    val discountMoney = s.discountMoney
                                    holder.getView<TextView>(R.id.tv_value).text =
                                        _Span.newSpan("¥")
                                            .setTextSize(24)
                                            .append(if (discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(discountMoney)))
                                            .build()
                                }
                                "2" -> {
                                    holder.getView<ImageView>(R.id.iv_coupon)
                                        .setImageResource(R.drawable.ic_coupon_discount)
                                    val discountMoney = s.discountMoney
                                    // Same formatting as above with the discount first: a value
                                    // parsing to 8.5 shows as 8.5折, and a blank value as 折 alone.
                                    holder.getView<TextView>(R.id.tv_value).text =
                                        _Span.newSpan(if (discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(discountMoney)))
                                            .append("折")
                                            .setTextSize(20)
                                            .build()
                                }
                                "12" -> {
                                    holder.getView<ImageView>(R.id.iv_coupon)
                                        .setImageResource(R.drawable.ic_coupon_discount)
                                    val discountMoney = s.discountMoney
                                    holder.getView<TextView>(R.id.tv_value).text =
                                        _Span.newSpan(if (discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(discountMoney)))
                                            .append("折")
                                            .setTextSize(20)
                                            .build()
                                }
                            }
                            // In tab 0 the button is visible and unselected, and tapping it sends
                            // this coupon's couponId under the key "id" through getData. getData's
                            // completion listener then refreshes the list.
                            holder.getView<TextView>(R.id.tv_couponAction).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_couponAction).isSelected = false
                            holder.getView<TextView>(R.id.tv_couponAction).text = "立即领取"
                            holder.getView<TextView>(R.id.tv_couponAction).setOnClickListener {
                                getData._refreshData("id" to s.couponId)
                            }
                        }
                        1 -> {
                            when (s.couponType ?: "") {
                                "1" -> {

                                    holder.getView<ImageView>(R.id.iv_coupon)
                                        .setImageResource(R.drawable.ic_coupon_value)
                                    // Tabs 1 and 2 append discountMoney exactly as received, with
                                    // no DecimalFormat step, so a value of "10.00" shows as
                                    // ¥10.00.
                                    holder.getView<TextView>(R.id.tv_value).text =
                                        _Span.newSpan("¥")
                                            .setTextSize(24)
                                            .append(s.discountMoney)
                                            .build()
                                }
                                "11" -> {
                                    holder.getView<ImageView>(R.id.iv_coupon)
                                        .setImageResource(R.drawable.ic_coupon_value)
                                    holder.getView<TextView>(R.id.tv_value).text =
                                        _Span.newSpan("¥")
                                            .setTextSize(24)
                                            .append(s.discountMoney)
                                            .build()
                                }
                                "2" -> {
                                    holder.getView<ImageView>(R.id.iv_coupon)
                                        .setImageResource(R.drawable.ic_coupon_discount)
                                    holder.getView<TextView>(R.id.tv_value).text =
                                        _Span.newSpan(s.discountMoney)
                                            .append("折")
                                            .setTextSize(20)
                                            .build()
                                }
                                "12" -> {
                                    holder.getView<ImageView>(R.id.iv_coupon)
                                        .setImageResource(R.drawable.ic_coupon_discount)
                                    holder.getView<TextView>(R.id.tv_value).text =
                                        _Span.newSpan(s.discountMoney)
                                            .append("折")
                                            .setTextSize(20)
                                            .build()
                                }
                            }
                            holder.getView<TextView>(R.id.tv_couponAction).visibility = View.VISIBLE
                            // The selected state sets the button apart from the claim button in
                            // tab 0. Tapping it opens MainActivity with the extra "ASDFASDFASF"
                            // set to 1.
                            holder.getView<TextView>(R.id.tv_couponAction).isSelected = true
                            holder.getView<TextView>(R.id.tv_couponAction).text = "去使用"
                            holder.getView<TextView>(R.id.tv_couponAction).setOnClickListener {
                                Intents.internalStartActivity(this@CouponFragment, MainActivity::class.java, arrayOf("ASDFASDFASF" to 1))
                            }
                        }
                        2 -> {
                            when (s.couponType ?: "") {
                                "1" -> {
                                    holder.getView<ImageView>(R.id.iv_coupon)
                                        .setImageResource(R.drawable.ic_coupon_value_dis)
                                    holder.getView<TextView>(R.id.tv_value).text =
                                        _Span.newSpan("¥")
                                            .setTextSize(24)
                                            .append(s.discountMoney)
                                            .build()
                                }
                                "11" -> {
                                    holder.getView<ImageView>(R.id.iv_coupon)
                                        .setImageResource(R.drawable.ic_coupon_value_dis)
                                    holder.getView<TextView>(R.id.tv_value).text =
                                        _Span.newSpan("¥")
                                            .setTextSize(24)
                                            .append(s.discountMoney)
                                            .build()
                                }
                                "2" -> {
                                    holder.getView<ImageView>(R.id.iv_coupon)
                                        .setImageResource(R.drawable.ic_coupon_discount_dis)
                                    holder.getView<TextView>(R.id.tv_value).text =
                                        _Span.newSpan(s.discountMoney)
                                            .append("折")
                                            .setTextSize(20)
                                            .build()
                                }
                                "12" -> {
                                    holder.getView<ImageView>(R.id.iv_coupon)
                                        .setImageResource(R.drawable.ic_coupon_discount_dis)
                                    holder.getView<TextView>(R.id.tv_value).text =
                                        _Span.newSpan(s.discountMoney)
                                            .append("折")
                                            .setTextSize(20)
                                            .build()
                                }
                            }
                            // Tab 2 turns the value and date text grey and hides both the action
                            // button and the description block.
                            holder.getView<TextView>(R.id.tv_value).setTextColor(resources.getColor(R.color.font_gray))
                            holder.getView<TextView>(R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray))
                            holder.getView<TextView>(R.id.tv_couponAction).visibility = View.GONE
                            holder.getView<View>(R.id.layout_desc).visibility = View.GONE
                        }
                    }
                    s.run {
                        // userTimeType "1" shows a fixed start-end range, and "2" shows a relative
                        // span, e.g. useTimeDays 30 gives 领取30天后失效. Any other value leaves tv_date
                        // with whatever text it held before.
                        when (userTimeType) {
                            "1" -> {
                                holder.getView<TextView>(R.id.tv_date).text = useStartTime + "-" + useEndTime
                            }
                            "2" -> {
                                holder.getView<TextView>(R.id.tv_date).text = "领取${useTimeDays}天后失效"
                            }
                        }
                    }

                    val ivMore = holder.getView<ImageView>(R.id.iv_expend)
                    val tvDesc = holder.getView<TextView>(R.id.tv_desc)
                    tvDesc.text =  s.couponRemarks
                    // The description's line count comes from _TextViews.getTextViewLine with a
                    // width of 290 dp, and decides whether the expand arrow is offered.
                    val line = _TextViews.getTextViewLine(tvDesc,290.dp())
                    // A long description starts collapsed to one line with the arrow unselected.
                    // Both the text and the arrow toggle ivMore.isSelected, which holds the
                    // expanded state: selected means up to 100 lines, unselected means one.
                    if(line > 1) {
                        ivMore.visibility = View.VISIBLE
                        ivMore.isSelected = false
                        tvDesc.maxLines = 1
                        tvDesc.setOnClickListener {
                            ivMore.isSelected = !ivMore.isSelected
                            if(ivMore.isSelected) {
                                tvDesc.maxLines = 100
                            }else {
                                tvDesc.maxLines = 1
                            }
                        }
                        ivMore.setOnClickListener {
                            ivMore.isSelected = !ivMore.isSelected
                            if(ivMore.isSelected) {
                                tvDesc.maxLines = 100
                            }else {
                                tvDesc.maxLines = 1
                            }
                        }
                    }else {
                        // A short description hides the arrow, and its click listener is replaced
                        // with an empty one so a reused view does not keep the toggle from an
                        // earlier, longer item.
                        ivMore.visibility = View.GONE
                        tvDesc.setOnClickListener{}
                    }
                }
            }
            // requireView() works here because initView runs from onViewCreated, after the
            // fragment's view exists.
            requireView().recyclerView.adapter = adapter
        }

    }
}
