/*
 * Full-screen image viewer that pages through a list of image strings passed in the intent,
 * opening at a given index. Each page is a zoomable PhotoView. Strings starting with "android" are
 * handed to Glide as they are, while other strings go through refererUrl() and load as a bitmap,
 * with a plain load as a fallback. Tapping a photo closes the viewer.
 */
package com.syrazo.nestle.ui.common

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.tools.refererUrl
import com.luck.picture.lib.photoview.PhotoView
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.widget.view._ViewPager

class PhotoViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_photo_view)
        val list = intent?.getStringArrayListExtra(Constant.EXTRA_DATA)
        // The index falls back to 0 when the intent is null or the extra is missing.
        val index = intent?.getIntExtra(Constant.EXTRA_INDEX, 0) ?: 0
        findViewById<_ViewPager>(R.id.viewPager).adapter = object : _BasePagerAdapter<String>(R.layout.item_page_zoom_image, list) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: String?) {
                // A null string makes this check false, so it takes the refererUrl branch with a
                // null URL.
                if (s?.startsWith("android") == true) {
                    Glide.with(this@PhotoViewActivity).load(s).into(holder.getView<ImageView>(R.id.iv_image))
                } else {
                    Glide.with(this@PhotoViewActivity).asBitmap().load(s?.refererUrl()).into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            holder.getView<PhotoView>(R.id.iv_image).setImageBitmap(resource)
                        }

                        // After a bitmap load fails, a second ordinary Glide request for the same
                        // refererUrl is sent straight into the view.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(s?.refererUrl()).into(holder.getView<ImageView>(R.id.iv_image))
                        }
                    })
                }
                // The tap listener is attached on every bind, so any tap on any page finishes the
                // activity.
                holder.getView<PhotoView>(R.id.iv_image).setOnPhotoTapListener { view, x, y -> finish() }
            }
        }
        // The current item is set after the adapter so the pager already has its pages when it
        // jumps to the index.
        findViewById<_ViewPager>(R.id.viewPager).currentItem = index
    }

}
