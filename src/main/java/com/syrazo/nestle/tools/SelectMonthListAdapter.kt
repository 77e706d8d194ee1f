/*
 * Appends 月 to each item. Positions 0 to 8 also get a leading zero whatever the value, so position
 * 2 holding "3" shows 03月.
 */
package com.syrazo.nestle.tools

import android.widget.TextView

import com.syrazo.nestle.R
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class SelectMonthListAdapter(list: MutableList<String>) : _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
        if(position <  9)
        holder.getView<TextView>(R.id.tv_content).text = "0${s}月"
        else
            holder.getView<TextView>(R.id.tv_content).text = "${s}月"
    }
}
