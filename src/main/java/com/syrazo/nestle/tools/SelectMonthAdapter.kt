/*
 * Shows each month string as it is in the select-date row; a null item shows the text null.
 */
package com.syrazo.nestle.tools

import android.widget.TextView

import com.syrazo.nestle.R
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class SelectMonthAdapter (list: MutableList<String>) : _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
        holder.getView<TextView>(R.id.tv_content).text = "${s}"
    }
}
