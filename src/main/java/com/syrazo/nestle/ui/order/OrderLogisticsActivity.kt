/*
 * Shows the tracking history of an order's parcels, with one pager page per tracking number. The
 * activity reads the order code, the tracking number list and the order code type from its intent,
 * and the pager adapter copies all three into each LogisticsFragment it builds. Once its view
 * exists, each fragment requests Api.Logistics with those values and lists the returned traces as
 * a timeline whose first and last rows are styled differently. The tab strip is shown only when
 * there are at least two parcels.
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
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.LogisticsEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.widget.TabLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.setTextBold

class OrderLogisticsActivity : BaseActivity() {
    /**
     * Required: the !! on the intent extra throws at creation when the extra is missing, so every
     * page gets a non-null order code.
     */
    private lateinit var orderCode: String
    /**
     * Holds one entry per parcel; both the pager's page count and each page's tracking number come
     * from this list.
     */
    private var codes: List<String>? = null
    private var orderCodeType: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_logistics)
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        codes = intent?.getStringArrayListExtra("SFSAFAFS")
        orderCodeType = intent?.getStringExtra("ASDA")
        initView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called, so no state is saved and the pages come anew from getItem, values set
    }

    private fun initView() {
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // a position, so the values are assigned to each new fragment here rather than read back
        // later.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence? {
                // Titles count from one, so position 0 gives the tab title "包裹1" and position 2
                // gives "包裹3".
                return "包裹${position + 1}"
            }

            override fun getItem(position: Int): Fragment {
                val fragment = LogisticsFragment()
                fragment.orderCode = orderCode
                // Position runs from 0 to count minus one, so each page gets the tracking number
                // at its own index; with three codes, page 1 gets codes[1].
                fragment.trackingSn = codes!![position]
                fragment.orderCodeType = orderCodeType
                return fragment
            }

            override fun getCount(): Int {
                return codes!!.size
            }
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // One tracking number gives a count of 1 and hides the strip, as does an empty list; two
        // or more numbers show it.
        if (findViewById<ViewPager>(R.id.viewPager).adapter!!.count <= 1) {
            findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
        } else {
            findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Takes its three request values through public properties that must be set before its view is
     * created, because onViewCreated sends them straight into the request.
     */
    class LogisticsFragment : BaseFragment() {
        lateinit var adapter: _BaseRecyclerAdapter<LogisticsEntity.Trace>
        private lateinit var loadData: LoadData<LogisticsEntity>
        var trackingSn: String? = null
        var orderCode: String? = null
        var orderCodeType: String? = null
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_order_logistices, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The adapter is built and attached before the request starts.
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.Logistics, this)
            // view is non-null here because this runs from onViewCreated; the listener receives
            // the fragment, the content layout and the loader itself.
            loadData._setOnLoadingListener(LogisticsLoadingListener(this, view!!.findViewById(R.id.layout_context), loadData))
            loadData._refreshData("orderCodeType" to orderCodeType, "orderCode" to orderCode, "trackingSn" to trackingSn)
        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<LogisticsEntity.Trace>(R.layout.item_list_logistics) {
                // This layout is shown when the list is empty, with its own message text.
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty_height_120
                }

                override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                    holder.getView<TextView>(R.id.tv_empty).text = "暂无物流信息"
                }

                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: LogisticsEntity.Trace) {
                    // Every branch sets all styled attributes because holders are recycled between
                    // positions. Row 0 hides the upper line and is bold and dark; the last row
                    // hides the lower line; all other rows show both. With three traces, positions
                    // 0, 1 and 2 get icons 1, 2 and 3. A single trace takes the first branch, so
                    // its lower line stays visible.
                    if (position == 0) {
                        holder.getView<View>(R.id.line).visibility = View.GONE
                        holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_1)
                        holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_black))
                        holder.getView<TextView>(R.id.tv_message).setTextBold(true)
                        holder.getView<TextView>(R.id.tv_time).setTextColor(resources.getColor(R.color.font_gray_dark))
                    } else if (position == itemCount - 1) {
                        holder.getView<View>(R.id.line).visibility = View.VISIBLE
                        holder.getView<View>(R.id.line2).visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_3)
                        holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                        holder.getView<TextView>(R.id.tv_message).setTextBold(false)
                        holder.getView<TextView>(R.id.tv_time).setTextColor(resources.getColor(R.color.font_gray))
                    } else {
                        holder.getView<View>(R.id.line).visibility = View.VISIBLE
                        holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_2)
                        holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                        holder.getView<TextView>(R.id.tv_message).setTextBold(false)
                        holder.getView<TextView>(R.id.tv_time).setTextColor(resources.getColor(R.color.font_gray))
                    }

                    holder.getView<TextView>(R.id.tv_message).text = item.content
                    holder.getView<TextView>(R.id.tv_time).text = item.time

                }
            }
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
    }
}
