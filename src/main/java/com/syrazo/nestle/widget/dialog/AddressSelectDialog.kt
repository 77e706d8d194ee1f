/*
 * The state is level plus the chosen array. load(level) clears the choices from that level down,
 * relabels the tabs and requests the children of the choice above. choose stores the pick and
 * either loads the next level or, at the district, reports all three and dismisses. A single
 * request serves every level, and each result replaces the list. Tabs only lead back to earlier
 * levels.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.AreaEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * Picks province, city and district, each level loaded from Api.Area by the code of the level
 * above. Choosing the district hands all three to the listener and closes the dialog; a tab of an
 * upper level goes back to it.
 */
class AddressSelectDialog(activity: Activity) : BaseDialog(activity) {

    fun interface CallbackListener {
        fun callback(provinceId: String, provinceName: String, cityId: String, cityName: String, areaId: String, areaName: String)
    }

    private var listener: CallbackListener? = null
    /**
     * Index 0 is the province, 1 the city and 2 the district.
     */
    private val chosen = arrayOfNulls<AreaEntity>(3)
    private val tabs: Array<TextView>
    /**
     * The level whose list is shown; it also decides which tab is marked and which chosen entry
     * highlights rows.
     */
    private var level = 0
    private val adapter: _BaseRecyclerAdapter<AreaEntity>
    private val loadData = LoadData<List<AreaEntity>>(Api.Area, activity)

    init {
        setContentView(R.layout.dialog_address_select)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        tabs = arrayOf(findViewById(R.id.tv_province), findViewById(R.id.tv_city), findViewById(R.id.tv_area))
        // Only passed levels respond to a tap, which reloads that level and drops the choices
        // below it.
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener { if (index < level) load(index) }
        }
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        adapter = object : _BaseRecyclerAdapter<AreaEntity>(R.layout.item_list_select_item) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AreaEntity) {
                val tv = holder.getView<TextView>(R.id.tv_content)
                tv.text = item.name
                // load clears chosen[level], so a row is highlighted only when the dialog is
                // reopened after a complete pick.
                tv.isSelected = chosen[level]?.code == item.code
                tv.setOnClickListener { choose(item) }
            }
        }
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        loadData._setOnLoadingListener(object : SimpleRequestListener<List<AreaEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<AreaEntity>>) {
                // A null list shows as empty.
                adapter._setItemToUpdate(result.data.orEmpty())
                findViewById<RecyclerView>(R.id.rv_list).scrollToPosition(0)
            }
        })
    }

    fun setListener(l: CallbackListener) {
        listener = l
    }

    /** Shows the dialog, starting at the provinces the first time. */
    fun showSelect() {
        // After the first opening nothing is reloaded, so reopening resumes at the last level
        // shown.
        if (adapter._isEmpty()) load(0)
        show()
    }

    /** Shows the areas of [level]: provinces, or the children of the area chosen one level up. */
    private fun load(level: Int) {
        this.level = level
        // For example, going back to level 1 after a full pick clears the city and district but
        // keeps the province.
        for (i in level until chosen.size) chosen[i] = null
        showTabs()
        // Provinces use the root code "0"; every other level passes its parent's code.
        loadData._refreshData("pCode" to if (level == 0) "0" else chosen[level - 1]?.code)
    }

    private fun choose(item: AreaEntity) {
        chosen[level] = item
        // Province and city lead on to the next level; only the district finishes the pick.
        if (level < 2) {
            load(level + 1)
            return
        }
        showTabs()
        // Array destructuring takes indices 0 to 2, in the order province, city, district.
        val (province, city, area) = chosen
        listener?.callback(province?.code.orEmpty(), province?.name.orEmpty(), city?.code.orEmpty(), city?.name.orEmpty(),
                area?.code.orEmpty(), area?.name.orEmpty())
        dismiss()
    }

    private fun showTabs() {
        tabs.forEachIndexed { index, tab ->
            tab.text = chosen[index]?.name ?: if (index == level) "请选择" else ""
            tab.isSelected = index == level
        }
    }
}
