package com.syrazo.nestle.tools

import android.widget.TextView

import com.syrazo.nestle.R
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class SelectDayMonthAdapter(list: MutableList<String>) : _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
        // Padding follows the position, not the value. Rows 0–8 get a leading 0, so "3" becomes
        // 03月, which assumes the item at position is month position+1.
        if(position<9)
            holder.getView<TextView>(R.id.tv_content).text = "0${s}月"
        else
            holder.getView<TextView>(R.id.tv_content).text = "${s}月"
    }
}
