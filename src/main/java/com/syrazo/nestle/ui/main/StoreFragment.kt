/*
 * Shows the store page: a grid of fixed shortcut tiles, plus a level label taken from the cached
 * store info in UserInfoManager. Tiles with a target activity open it when tapped, and tiles
 * without one show a toast instead. The label is filled once when the view is built, then again
 * whenever a NOTIFY_CHANGE_INFO string is posted on the default EventBus. The subscription lasts
 * from onViewCreated to onDestroyView.
 */
package com.syrazo.nestle.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ItemClass
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.goods.MaterialActivity
import com.syrazo.nestle.ui.store.GiftVoucherWriteActivity
import com.syrazo.nestle.ui.store.ScanOutboundActivity
import com.syrazo.nestle.ui.store.StoreHelpActivity
import com.syrazo.nestle.ui.store.TopicListActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.nullOrEmptyHint
import kotlinx.android.synthetic.main.fragment_main_store.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class StoreFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
        // Registered after initView, so the first label fill comes from the direct changeInfo
        // call, not from an event.
        EventBus.getDefault().register(this);
    }

    private fun initView() {

        // The first field is a numeric id with no 6 in the sequence; a null class marks a tile
        // that only shows the "in development" toast.
        val list = mutableListOf<ItemClass>().apply {
            add(ItemClass(1, "卖货素材", R.drawable.ic_store_tp_5, MaterialActivity::class.java))
            add(ItemClass(2, "扫码出库", R.drawable.ic_store_tp_11, ScanOutboundActivity::class.java))
            add(ItemClass(3, "礼品券核销", R.drawable.ic_store_tp_12, GiftVoucherWriteActivity::class.java))
            add(ItemClass(4, "门店医助", R.drawable.ic_store_tp_13, StoreHelpActivity::class.java))
            add(ItemClass(5, "专题活动", R.drawable.ic_store_tp_1, TopicListActivity::class.java))
            add(ItemClass(7, "专家直播", R.drawable.ic_store_tp_7, null))
            add(ItemClass(8, "任务专区", R.drawable.ic_store_tp_3, null))
            add(ItemClass(9, "供应链金融", R.drawable.ic_store_tp_6, null))
            add(ItemClass(10, "积分商城", R.drawable.ic_store_tp_2, null))
            add(ItemClass(11, "营养课堂", R.drawable.ic_store_tp_4, null))
            add(ItemClass(12, "专家咨询", R.drawable.ic_store_tp_9, null))
            add(ItemClass(13, "专属客服", R.drawable.ic_store_tp_10, KefuActivity::class.java))
        }
        recyclerView.run {
            adapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ItemClass) {
                    holder.getView<ImageView>(R.id.iv_img).setImageResource(item.res)
                    holder.getView<TextView>(R.id.tv_name).text = item.name
                    // The listener captures this row's item, so a recycled holder gets a new
                    // listener bound to its current tile.
                    holder.rootView.setOnClickListener {
                        if (item.clazz == null)
                            showCustomToast("功能开发中")
                        else
                            startActivity(Intent(requireActivity(), item.clazz))
                    }
                }
            }
        }
        // Fills the level label at once, since events posted before registration are not delivered
        // to this fragment.
        changeInfo(Constant.NOTIFY_CHANGE_INFO);
    }



    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so no events arrive while the view and its
        // synthetic views are gone.
        EventBus.getDefault().unregister(this);
    }

    private fun initRequest() {

    }

    @Subscribe()
    fun changeInfo(key: String) {
        // Any other posted string is ignored, and a null store leaves the label unchanged.
        if (key == Constant.NOTIFY_CHANGE_INFO)
            UserInfoManager.store?.let {
                // The level name is passed with a fallback hint text that covers a store without a
                // level.
                tv_level.setText("${nullOrEmptyHint(it.levelName, "暂无等级")}")
            }
    }

}
