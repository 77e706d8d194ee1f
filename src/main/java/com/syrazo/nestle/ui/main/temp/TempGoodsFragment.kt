/*
 * Builds the guest-mode goods screen: a left column of category tabs and a goods list, with no
 * data loaded from anywhere. The tab adapter keeps the selected row in its own index field, and
 * each tab click redraws every row so the selected row and its two neighbours get their shaped
 * backgrounds. The goods list starts from an empty list and supplies its own empty-state layout.
 * The search bar and cart icon both go to onClick, which only opens the guest login dialog.
 */
package com.syrazo.nestle.ui.main.temp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.entity.IdName
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.kotlin.setTextBold

/**
 * 游客模式
 */
class TempGoodsFragment : BaseFragment() {

    /**
     * Both adapters are created in initView, so neither can be touched before onViewCreated has
     * run.
     */
    private lateinit var tabAdapter: _BaseRecyclerAdapter<IdName>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<_LinearLayout>(R.id.layout_search).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_shopCar).setOnClickListener(this)
        tabAdapter = object : _BaseRecyclerAdapter<IdName>(R.layout.item_list_category_tag) {
            // Selected tab position, starting at 0 so the first entry is selected when the list is
            // first shown.
            var index = 0
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: IdName) {
                holder.getView<TextView>(R.id.tv_name).text = s.name
                // Rows just above and below the selected row get their own drawables. For example,
                // with index 1, row 0 gets ic_category_index_2, row 1 gets the white left-rounded
                // shape, and row 2 gets ic_category_index_1.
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
                // The listener captures this row's position, and notifyDataSetChanged rebinds
                // every row, because changing the selection also changes the backgrounds of the
                // neighbouring rows.
                holder.rootView.setOnClickListener {
                    index = position
                    notifyDataSetChanged()

                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = tabAdapter

        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_list_goods, ArrayList()) {

            // Nothing is bound, because the list is backed by an empty ArrayList that nothing
            // fills.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Item) {
            }

            // These two overrides supply the layout and the text and top icon that the adapter
            // uses for its empty state.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无相关内容"
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_goods, 0, 0)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The tabs are set only after tabAdapter is attached, so the two fixed entries appear at
        // once with entry 0 selected.
        val list = ArrayList<IdName>()
        list.add(IdName("", "全部商品"))
        list.add(IdName("5", "销量排行"))
        tabAdapter._setItemToUpdate(list)
    }

    override fun onClick(v: View) {
        DialogUtils.showVisitorLogin(requireActivity())
    }
}
