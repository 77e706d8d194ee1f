/*
 * Shows each string as a day label by appending 日, so "5" becomes 5日 and a null item shows null日.
 */
package com.syrazo.nestle.tools

import android.widget.TextView

import com.syrazo.nestle.R
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class DayLabelAdapter (list: MutableList<String>) : _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
        holder.getView<TextView>(R.id.tv_content).text = "${s}日"
    }
}
