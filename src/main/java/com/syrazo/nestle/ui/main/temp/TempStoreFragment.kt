/*
 * Shows a placeholder store screen: it inflates the store layout, sets the level text to a fixed
 * "no level" label and fills a grid with eleven hard-coded entries, each with an icon, a name and
 * an optional target class. The click handler set in bindViewHolder chooses what happens from that
 * class. Entries with no class show an "in development" toast. Entries with a class do not open
 * it; they show the visitor-login dialog from DialogUtils instead.
 */
package com.syrazo.nestle.ui.main.temp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ItemClass
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.ui.goods.MaterialActivity
import com.syrazo.nestle.ui.store.ScanOutboundActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.widget.view._RecyclerView

// 临时商城Fragment
class TempStoreFragment : BaseFragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_main_store, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView reads the fragment's root view through view!!, which only exists after
        // onCreateView has returned, so it has to be called from here rather than earlier.
        initView()
    }

    private fun initView() {
        view!!.findViewById<TextView>(R.id.tv_level).text = "暂无等级"

        val list = arrayListOf<ItemClass>()
        list.add(ItemClass(1, "卖货素材", R.drawable.ic_store_tp_5, MaterialActivity::class.java))
        list.add(ItemClass(2, "扫码出库", R.drawable.ic_store_tp_11, ScanOutboundActivity::class.java))
        // A null class marks an entry that has no destination yet; tapping it only shows the
        // toast.
        list.add(ItemClass(3, "出库记录", R.drawable.ic_store_tp_12, null))
        list.add(ItemClass(4, "专题活动", R.drawable.ic_store_tp_1, null))
        list.add(ItemClass(5, "专家直播", R.drawable.ic_store_tp_7, null))
        list.add(ItemClass(6, "任务专区", R.drawable.ic_store_tp_3, null))
        list.add(ItemClass(7, "供应链金融", R.drawable.ic_store_tp_6, null))
        list.add(ItemClass(8, "积分商城", R.drawable.ic_store_tp_2, null))
        list.add(ItemClass(9, "营养课堂", R.drawable.ic_store_tp_4, null))
        list.add(ItemClass(10, "专家咨询", R.drawable.ic_store_tp_9, null))
        list.add(ItemClass(11, "专属客服", R.drawable.ic_store_tp_10, KefuActivity::class.java))

        view!!.findViewById<_RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ItemClass) {
                holder.getView<ImageView>(R.id.iv_img).setImageResource(item.res)
                holder.getView<TextView>(R.id.tv_name).text = item.name
                // A non-null clazz is only tested for null and never started, so all three entries
                // that have one open the visitor-login dialog on the host activity.
                holder.rootView.setOnClickListener {
                    if (item.clazz == null) {
                        showCustomToast("功能开发中")
                    } else {
                        DialogUtils.showVisitorLogin(requireActivity())
                    }
                }
            }
        }
    }
}
