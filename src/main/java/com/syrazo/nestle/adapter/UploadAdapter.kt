/*
 * Lists image URLs in a recycler grid. While there are fewer than max images, an extra "add" tile
 * follows them. The position equal to listData.size is that tile: it has no item, view type 0 and
 * the default layout. Subclasses supply onSelectPhoto for its click and may override its layout.
 */
package com.syrazo.nestle.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

abstract class UploadAdapter(val max: Int = Int.MAX_VALUE, source: MutableList<String> = ArrayList()) :
    _BaseRecyclerAdapter<String>(source) {
    /**
     * With max 3, two images give 3 items (two images plus the add tile). Three images give 3
     * items and no add tile.
     */
    override fun getItemCount(): Int = listData.size.let {
        if (it < max) it + 1 else it
    }

    override fun getItem(position: Int): String? = if (listData.size == position) null else super.getItem(position)

    override fun getLayoutResource(viewType: Int): Int = if (viewType == 0) defaultLayoutRes else R.layout.layout_upload_image_pre

    open val defaultLayoutRes get() = R.layout.layout_upload_image

    override fun __getItemViewType(position: Int) = if (listData.size == position) 0 else 1


    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
        // The add tile opens photo selection. An image tile loads its URL through refererUrl, and
        // its delete button removes that item and updates the list.
        if (__getItemViewType(position) == 0) holder.rootView.setOnClickListener { onSelectPhoto() }
        else {
            holder.getView<ImageView>(R.id.iv_image).let { imageView ->
                Glide.with(imageView).load(item?.refererUrl()).into(imageView)
            }
            holder.getView<View>(R.id.iv_delete).setOnClickListener { _removeItemToUpdate(item) }
        }
    }

    abstract fun onSelectPhoto()
}
