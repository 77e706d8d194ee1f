/*
 * Shows a first-run guide as a pager of four fixed welcome drawables, linked to a page indicator.
 * Each page loads its drawable as a bitmap with Glide. The bitmap is cropped from the top so it is
 * no taller than the height _Views.getHeight reports for this activity. It is then drawn with
 * MATRIX scaling, which keeps its original pixel size anchored top-left. The confirm button marks
 * first use as over, opens LoginActivity and finishes the guide.
 */
package com.syrazo.nestle.ui.user

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Views
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_guide.*

class GuidePageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        _Activitys.setStatusBarTransparent(this)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        viewPager.adapter =
            object : _BasePagerAdapter<Int>(
                R.layout.item_page_image,
                mutableListOf(R.drawable.ic_welcome_1, R.drawable.ic_welcome_2, R.drawable.ic_welcome_3, R.drawable.ic_welcome_4)
            ) {
                override fun bindViewHolder(holder: _ViewsHolder, position: Int, data: Int) {
                    val view = holder.getView<ImageView>(R.id.iv_image)
                    // MATRIX with the default identity matrix draws the bitmap unscaled from the
                    // top-left corner, so the crop below decides what is visible.
                    view.scaleType = ImageView.ScaleType.MATRIX
                    Glide.with(view)
                            .asBitmap()
                            .load(data)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    // Crop the image to at most the screen height
                                    try {
                                        // The crop keeps the full width and the top rows only. For
                                        // a 1080×2400 bitmap and a height of 1920, a 1080×1920
                                        // slice is shown; a 1080×1600 bitmap is kept whole. The
                                        // catch is empty, so if the crop throws, that page's image
                                        // is left unset.
                                        view.setImageBitmap(
                                            Bitmap.createBitmap(
                                                resource,
                                                0,
                                                0,
                                                resource.width,
                                                resource.height.coerceAtMost(_Views.getHeight(this@GuidePageActivity))
                                            )
                                        )
                                    } catch (e: Exception) {

                                    }
                                }
                            })
                }

            }
        // Called after the adapter is set, so the indicator sees the four pages.
        pageIndicator.setupWithViewPager(viewPager)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // The flag is cleared before leaving, so it is already false when LoginActivity
                // starts.
                Constant.isFirstUse = false
                Intents.internalStartActivity(this, LoginActivity::class.java, arrayOf())
                // Finishing removes the guide from the back stack, so Back from the login screen
                // does not return here.
                finish()
            }
        }
    }
}
