/*
 * Single-choice list. The shared Ref holds the chosen value, which the caller reads back. A row is
 * selected when it equals that value under ==.
 */
package com.syrazo.nestle.tools

import android.widget.TextView

import com.syrazo.nestle.R
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

import kotlin.jvm.internal.Ref

class SelectItemAdapter(list: MutableList<Any>, private val currentItem: Ref.ObjectRef<Any?>) : _BaseRecyclerAdapter<Any>(R.layout.item_list_select_item, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Any?) {
        //显示内容
        holder.getView<TextView>(R.id.tv_content).text = "${s}"
        //是否选中
        holder.getView<TextView>(R.id.tv_content).isSelected = currentItem.element == s
        //绑定选择操作
        holder.getView<TextView>(R.id.tv_content).setOnClickListener {
            // Tapping the selected row does nothing. Any other tap stores the value and redraws
            // every row.
            if (currentItem.element == s) return@setOnClickListener
            currentItem.element = s
            notifyDataSetChanged()
        }
    }
}
