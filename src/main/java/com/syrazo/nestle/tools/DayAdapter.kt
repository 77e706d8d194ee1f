/*
 * Binds each string of the list into tv_content of item_list_select_date with 日 appended; a null
 * item shows as "null日".
 */
package com.syrazo.nestle.tools

import android.widget.TextView

import com.syrazo.nestle.R
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

/** A picker column: each item followed by 日. */
class DayAdapter(list: List<String>) : _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
        holder.getView<TextView>(R.id.tv_content).text = "${s}日"
    }
}
