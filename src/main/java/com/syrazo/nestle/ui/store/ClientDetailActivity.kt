/*
 * Loads one customer's profile by the id from the launching Intent and renders it once the
 * response arrives. initRequest builds the LoadData request with ClientDetailRequestListener and
 * sends the id straight away. initData then fills the header image, dates, call button, totals and
 * a per-goods table. The table is given a separate scroll view through bindHeadScrollView, and an
 * empty list reveals an empty-state label.
 */
package com.syrazo.nestle.ui.store

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.EmployeeInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.HorizontalRecyclerView
import com.syrazo.nestle.widget.TTFTextView
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Doubles
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.nullOrEmptyHint

/**
 * 客户信息
 */
class ClientDetailActivity : BaseActivity() {
	private lateinit var employeeId: String
	private lateinit var loadData: LoadData<EmployeeInfoEntity>

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_client_detail)
		// The id must be present under "EXTRA-ID"; it is the only parameter of the request.
		employeeId = intent!!.getStringExtra("EXTRA-ID")!!
		initView()
		initRequest()
	}

	private fun initRequest() {
		loadData = LoadData(Api.EmployeeInfo, this)
		// The listener is given this activity, the content layout and the request itself.
		loadData._setOnLoadingListener(ClientDetailRequestListener(this, findViewById(R.id.layout_context), loadData))
		loadData._refreshData("id" to employeeId)
	}

	private fun initView() {}


	@Suppress("UNCHECKED_CAST")
	fun initData(data: EmployeeInfoEntity) {
		Glide.with(findViewById<ImageView>(R.id.iv_header))
			.load(data.memberImage?.refererUrl())
			.apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp))).apply {
				error(R.drawable.ic_default_header_client)
				placeholder(R.drawable.ic_default_header_client)
				fallback(R.drawable.ic_default_header_client)
			})
			.into(findViewById<ImageView>(R.id.iv_header))
		findViewById<TextView>(R.id.tv_name).text = nullOrEmptyHint(data.nickName, data.phone)
		findViewById<TextView>(R.id.tv_date).text = "注册：${data.createTime}"
		findViewById<TextView>(R.id.tv_first).text = "第一次购买时间：${nullOrEmptyHint(data.firstOrderTime, "无")}"
		findViewById<TextView>(R.id.tv_last).text = "最近一次购买时间：${nullOrEmptyHint(data.latelyOrderTime, "无")}"
		// The phone is checked on each tap, so a blank number shows a toast instead of the call
		// dialog.
		findViewById<ImageView>(R.id.tv_call).setOnClickListener {
			if (data.phone.isNullOrBlank()) {
				showToast("没有Ta的联系电话噢~")
			} else {
				DialogUtils.showCallPhone(this, data.phone)
			}
		}

		// A blank amount leaves the total empty rather than parsing it.
		findViewById<TTFTextView>(R.id.tv_total).text = if (data.orderAmount.isNullOrBlank()) "" else _Doubles.format(data.orderAmount.toDouble(), 2, true)
		findViewById<TTFTextView>(R.id.tv_count).text = data.buySkuCount
		findViewById<TTFTextView>(R.id.tv_orderCount).text = data.buyOrderCount
		// Each row shows one goods entry's name, SKU count, amount and order count from
		// goodsStatistics.
		findViewById<HorizontalRecyclerView>(R.id.recyclerViewInfo).adapter = object : _BaseRecyclerAdapter<EmployeeInfoEntity.Item>(R.layout.item_list_client_data, data.goodsStatistics) {
			override fun bindViewHolder(holder: _ViewHolder, position: Int, item: EmployeeInfoEntity.Item) {
				// Rows alternate by index: even rows are white and odd rows are #F9FBFC. The last
				// row is instead transparent if its index is even, or takes the rounded-bottom
				// drawable if odd. With three items that gives white, #F9FBFC, transparent.
				if (position == itemCount - 1) {
					if (position % 2 == 0) {
						holder.rootView.setBackgroundColor(Color.TRANSPARENT)
					} else {
						holder.rootView.setBackgroundResource(R.drawable.round_bottom_gray_light_5)
					}
				} else {
					if (position % 2 == 0) {
						holder.rootView.setBackgroundColor(Color.WHITE)
					} else {
						holder.rootView.setBackgroundColor(Color.parseColor("#F9FBFC"))
					}
				}
				holder.getView<TextView>(R.id.tv_clientGoodsName).text = item.goodsName
				holder.getView<TextView>(R.id.tv_clientSkuCount).text = item.buySkuCount
				holder.getView<TextView>(R.id.tv_clientGoodsAmount).text = item.goodsAmount
				holder.getView<TextView>(R.id.tv_clientOrderCount).text = item.buyOrderCount
			}

		}
		findViewById<HorizontalRecyclerView>(R.id.recyclerViewInfo).bindHeadScrollView(findViewById(R.id.swipeHorizontalView))
		// Checks the adapter just set, so the empty label is shown when goodsStatistics yields no
		// rows.
		if (findViewById<HorizontalRecyclerView>(R.id.recyclerViewInfo).adapter!!.itemCount == 0) {
			findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
		}
	}
}
