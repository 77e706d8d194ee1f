/*
 * Shows the reviews for one product SKU in a refreshable list, with the SKU id taken from the
 * launching intent. onCreate must build the adapter in initView before initRequest, because the
 * request listener is handed that adapter. The adapter then fills rows from the loaded items. Each
 * review with images gets a nested grid adapter, and tapping an image opens PhotoViewActivity with
 * the whole image list and the tapped index.
 */
package com.syrazo.nestle.ui.goods

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsCommentListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Views
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.glide.CircleCropBorder
import com.syrazo.nestle.ui.common.PhotoViewActivity
import kotlinx.android.synthetic.main.activity_comment_list.*

class GoodsCommentListActivity : BaseActivity() {

    private lateinit var loadData: LoadData<GoodsCommentListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsCommentListEntity.Item>
    // SKU id read once in onCreate and sent as the skuId request parameter.
    private lateinit var id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_list)
        // The launching intent must carry "EXTRA-ID"; if it is absent, the `!!` throws a
        // NullPointerException before any view is set up.
        id = intent?.getStringExtra("EXTRA-ID")!!

        // This order matters: initRequest reads the lateinit adapter, which throws
        // UninitializedPropertyAccessException if initView has not run first.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsCommentList, this)
        loadData._setOnLoadingListener(CommentListRequestListener(this, smartRefreshLayout, loadData, adapter))
        // The parameters are set before the refresh is triggered, so any load it starts already
        // carries skuId.
        loadData._setRequestParams(
            "skuId" to id
        )
        smartRefreshLayout.autoRefresh()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<GoodsCommentListEntity.Item>(R.layout.item_list_comment) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCommentListEntity.Item) {
                val headerView = holder.getView<ImageView>(R.id.iv_header)
                val borderColor = Color.parseColor("#D9D9D9")
                // A null memberImages gives Glide a null model, so the fallback circle header
                // shows; failed loads show the error drawable.
                Glide.with(headerView).load(s.memberImages?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(0.5f), borderColor))
                        .error(R.drawable.ic_default_circle_header)
                        .placeholder(R.drawable.ic_default_circle_header)
                        .fallback(R.drawable.ic_default_circle_header))
                    .into(headerView)

                holder.getView<TextView>(R.id.tv_name).text = s.memberName
                holder.getView<TextView>(R.id.tv_time).text = s.createTime
                // Surrounding whitespace is dropped from the review text, and a null review text
                // stays null.
                holder.getView<TextView>(R.id.tv_message).text = s.reviewsContent?.trim()
                holder.getView<RatingBar>(R.id.ratingBar).rating = s.score

                // A null or empty image string hides the grid, so recycled rows never keep a
                // previous review's images.
                if (s.reviewsImages.isNullOrEmpty()) {
                    holder.getView<RecyclerView>(R.id.recylerView).visibility = View.GONE
                } else {
                    holder.getView<RecyclerView>(R.id.recylerView).visibility = View.VISIBLE
                    // A comma-joined string such as "a.jpg,b.jpg" becomes the two-element list
                    // [a.jpg, b.jpg], which is shared by the grid and the photo viewer.
                    val images = s.reviewsImages?.split(",")

                    // A new grid adapter is attached on every bind, replacing whatever adapter the
                    // recycled row held.
                    holder.getView<RecyclerView>(R.id.recylerView).adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_image, images) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
                            val imageView = holder.getView<ImageView>(R.id.iv_image)
                            Glide.with(imageView).load(s?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp)))
                                    .error(R.drawable.round_gray_8_bg)
                                    .placeholder(R.drawable.round_gray_8_bg)
                                    .fallback(R.drawable.round_gray_8_bg))
                                .into(imageView)

                            holder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                                // Passes the tapped index together with the full image list, so
                                // the viewer can start at the image that was clicked.
                                Intents.internalStartActivity(this@GoodsCommentListActivity, PhotoViewActivity::class.java,
                                    "ASDFASDFASF" to position, "SFSAFAFS" to images)
                            }
                        }
                    }
                }
            }

            // Supplies the layout that the outer adapter uses for its empty state.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        recyclerView.adapter = adapter
    }

}
