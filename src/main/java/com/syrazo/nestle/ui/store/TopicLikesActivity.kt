/*
 * Shows one topic's cover image and, depending on its status and sign-up flag, a panel with the
 * number of helpers and a grid of member names. onCreate reads a TopicInfoEntity from the intent
 * extras into data before calling initView, which binds every view once; nothing refreshes the
 * screen afterwards. If the extra is missing or has another type, the layout stays as inflated and
 * no image is loaded.
 */
package com.syrazo.nestle.ui.store

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.dp

class TopicLikesActivity: BaseActivity() {

    /**
     * Stays null when the intent carries no TopicInfoEntity under the expected key, because the
     * safe cast in onCreate turns a wrong type into null instead of throwing.
     */
    var data: TopicInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_likes)
        data = intent?.getSerializableExtra("SFSAFAFS") as? TopicInfoEntity
        initView()
    }

    private fun initView() {
        // The local copy is a non-null value the compiler can smart-cast, which the mutable
        // property cannot be; returning here leaves every view in its layout-defined state.
        val data = data ?: return
        val iv_image: ImageView = findViewById(R.id.iv_image)
        // The cover is center-cropped first and then given 8 dp rounded corners, in that order, so
        // the corners are cut from the already cropped image.
        Glide.with(iv_image)
                .load(data.frontCoverImage?.refererUrl())
                .apply(RequestOptions.bitmapTransform(
                        MultiTransformation<Bitmap>(
                        CenterCrop(),
                        RoundedCorners(8.dp))))
                .into(iv_image)

        // Status values other than 1, 2 and 3 match no branch, so layout_info keeps whatever
        // visibility the layout file gives it.
        when(data.status) {
            "1" -> {

                // The info panel appears only when signUpFlag is 1; any other value, including
                // null, hides it.
                when(data.signUpFlag) {
                    "1" -> {
                        findViewById<LinearLayout>(R.id.layout_info).visibility = View.VISIBLE

                        // 数据为空
                        if (data.memberList.isNullOrEmpty()) {
                            // Exactly one of the empty hint and the total-plus-list pair is
                            // visible, and a null list counts as empty just like an empty one.
                            findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_total).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        }
                        // 展示数据
                        else {
                            findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_total).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE

                            // boostNum is inserted as is, so 12 gives "累计12人为您助力：", and a null
                            // value would print the text null.
                            findViewById<TextView>(R.id.tv_total).text = "累计${data.boostNum}人为您助力："

                            // Each entry of memberList is a plain string shown unchanged in the
                            // tv_name of one grid item.
                            findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_topic_phone, data.memberList) {
                                override fun bindViewHolder(holder: _ViewHolder, position: Int, bean: String) {
                                    holder.getView<TextView>(R.id.tv_name).text = bean
                                }
                            }
                        }
                    }
                    else -> {
                        findViewById<LinearLayout>(R.id.layout_info).visibility = View.GONE
                    }
                }

            }
            "2" -> {

                // Status 2 goes through the same sign-up checks and bindings as status 1.
                when(data.signUpFlag) {
                    "1" -> {
                        findViewById<LinearLayout>(R.id.layout_info).visibility = View.VISIBLE

                        // 数据为空
                        if (data.memberList.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_total).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        }
                        // 展示数据
                        else {
                            findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_total).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE

                            findViewById<TextView>(R.id.tv_total).text = "累计${data.boostNum}人为您助力："

                            findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_topic_phone, data.memberList) {
                                override fun bindViewHolder(holder: _ViewHolder, position: Int, bean: String) {
                                    holder.getView<TextView>(R.id.tv_name).text = bean
                                }
                            }
                        }
                    }
                    else -> {
                        findViewById<LinearLayout>(R.id.layout_info).visibility = View.GONE
                    }
                }

            }
            "3" -> {
                // Status 3 hides the info panel whatever signUpFlag says.
                findViewById<LinearLayout>(R.id.layout_info).visibility = View.GONE
            }
        }


    }
}
