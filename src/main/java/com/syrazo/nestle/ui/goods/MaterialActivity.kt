/*
 * Shows a list of marketing materials filtered by category tabs, with each item's text, image
 * grid, linked product, share counts and download and copy actions. onCreate calls initView before
 * initRequest, because initRequest hands the already built material adapter to
 * SimpleListRequestListener. Tab taps reload the material list through materialData with a
 * categoryId parameter. Each item's grid and its text view share one expanded flag, the text
 * view's selected state. The QR code loaders are set up once with their own listeners and are
 * started from the item share buttons.
 */
package com.syrazo.nestle.ui.goods

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.MaterialCategoryEntity
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.clipExpandToTextView
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.tools.requestFileReadWritePermission
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Systems
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

class MaterialActivity : BaseActivity() {

    internal lateinit var categoryAdapter: _BaseRecyclerAdapter<MaterialCategoryEntity>
    private lateinit var categoryData: LoadData<List<MaterialCategoryEntity>>
    private lateinit var adapter: _BaseRecyclerAdapter<MaterialListEntity.Item>
    /**
     * Null stands for the first tab, whose entry has a null id, so at start that tab is the
     * selected one.
     */
    private var categoryId: String? = null
    /**
     * The internal loaders can be reached by code in the same module, not only by this class.
     */
    internal lateinit var downloadCountData: LoadData<Void>
    internal lateinit var materialData: LoadData<MaterialListEntity>
    internal lateinit var qrGoodsData: LoadData<WxGoodsEntity>
    internal lateinit var qrMaterialData: LoadData<MaterialQRCodeEntity>
    internal lateinit var shareCountData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material)

        initView()
        initRequest()
    }

    private fun initRequest() {
        // No listener is attached to the share and download count loaders here, so nothing in this
        // class reacts to their results.
        shareCountData = LoadData(Api.AddShareCount, this)
        downloadCountData = LoadData(Api.AddDownloadCount, this)

        qrGoodsData = LoadData(Api.WxGoodsQR, this)
        qrGoodsData._setOnLoadingListener(QRGoodsLoadingListener(this))

        qrMaterialData = LoadData(Api.WXMaterialQR, this)
        qrMaterialData._setOnLoadingListener(QRMaterialLoadingListener(this))

        materialData = LoadData(Api.MaterialList, this)
        // This needs the lateinit adapter from initView; calling initRequest first would throw
        // UninitializedPropertyAccessException.
        materialData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), materialData, adapter))

        categoryData = LoadData(Api.MaterialCategory, this)
        categoryData._setOnLoadingListener(CategoryLoadingListener(this, findViewById<View>(R.id.layout_context), categoryData))
        // Only the categories are requested when the screen opens; the material list loads through
        // the listeners and tab taps.
        categoryData._refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<MaterialListEntity.Item>(R.layout.item_list_material) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: MaterialListEntity.Item) {
                if (s.keyWord.isNullOrBlank()) {
                    holder.getView<TextView>(R.id.tv_tag).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_tag).visibility = View.VISIBLE
                    // ASCII commas in the keywords are shown as full-width commas.
                    holder.getView<TextView>(R.id.tv_tag).text = s.keyWord.replace(",", "，")
                }

                val tvMessage = holder.getView<TextView>(R.id.tv_message)
                // The activity is kept in a local because inside the nested adapter and its
                // lambdas, `this` refers to an adapter.
                val activity: MaterialActivity = this@MaterialActivity
                val text = s.articleTitle

                val productId = s.skuId
                val goodsFrontCoverImage = s.goodsFrontCoverImage
                val goodsName = s.goodsName
                val tradeType = s.tradeType

                // Image grid shows at most three images until the text is expanded
                val adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_material_image, s.imageList) {
                    // The grid starts at the first image, so a grid position is also the index
                    // into s.imageList.
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, url: String?) {
                        val image = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(image)
                                .load(if (url != null) refererUrl(url) else null)
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(4))))
                                        .error(R.drawable.round_gray_4_bg)
                                        .placeholder(R.drawable.round_gray_4_bg)
                                        .fallback(R.drawable.round_gray_4_bg)
                                )
                                .into(image)
                        // super.getItemCount() gives the full image count, not the capped count
                        // from the override below.
                        val itemCount = super.getItemCount()
                        // For example, with 7 images and the text collapsed, positions 0 to 2 are
                        // shown and the third cell gets a "+4" overlay.
                        if (position == 2 && !tvMessage.isSelected && itemCount > 3) {
                            holder.getView<View>(R.id.layout_more).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_count).text = "+" + (itemCount - 3)
                            holder.getView<TextView>(R.id.tv_count).setOnClickListener {
                                if (!tvMessage.isSelected) {
                                    // Setting the text view's selected flag marks the item as
                                    // expanded, and notifyDataSetChanged makes getItemCount return
                                    // the full size.
                                    tvMessage.isSelected = true
                                    notifyDataSetChanged()
                                }
                            }
                        } else {
                            // The overlay and its listener are cleared here because recycled
                            // holders may still carry them from another position.
                            holder.getView<View>(R.id.layout_more).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_count).setOnClickListener(null)
                        }
                        image.setOnClickListener {
                            // The photo viewer gets the whole image list and the tapped index, so
                            // it can page beyond the three images shown while collapsed.
                            Intents.internalStartActivity(activity, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to s.imageList, "ASDFASDFASF" to position))
                        }
                    }

                    override fun getItemCount(): Int {
                        if (!tvMessage.isSelected) {
                            // Collapsed items show at most three images; with 2 images this
                            // returns 2.
                            return Math.min(3, super.getItemCount())
                        } else {
                            return super.getItemCount()
                        }
                    }
                }

                holder.getView<RecyclerView>(R.id.gridView).adapter = adapter

                // The grid adapter is passed in along with the item, and the text is clipped to
                // four lines.
                tvMessage.clipExpandToTextView(adapter, text, lines = 4, textViewAction = "  全文", textViewActionHide = "  收起", s = s, color = Color.parseColor("#131313"))

                // The product box appears only when skuId is neither blank nor "0"; any other
                // value, such as "12", shows it.
                if (!productId.isNullOrBlank() && productId != "0") {
                    holder.getView<View>(R.id.boxProduct).visibility = View.VISIBLE
                    holder.getView<View>(R.id.boxProduct).setOnClickListener {
                        // For tradeType "1" only a store main account can open the detail page,
                        // and other users get no response. Every other trade type opens the page
                        // for any user.
                        if (s.tradeType == "1") {
                            if (UserInfoManager.isStoreMainAccount()) {
                                Intents.internalStartActivity(activity, GoodsDetailActivity::class.java, arrayOf("EXTRA-ID" to s.skuId, "SFSAFAFS" to s.quantity))
                            }
                        } else {
                            Intents.internalStartActivity(activity, GoodsDetailActivity::class.java, arrayOf("EXTRA-ID" to s.skuId, "SFSAFAFS" to s.quantity))
                        }
                    }
                    Glide.with(holder.getView<ImageView>(R.id.iv_image))
                            .load(if (goodsFrontCoverImage != null) refererUrl(goodsFrontCoverImage) else null)
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(4))))
                                    .error(R.drawable.round_gray_4_bg)
                                    .placeholder(R.drawable.round_gray_4_bg)
                                    .fallback(R.drawable.round_gray_4_bg)
                            )
                            .into(holder.getView<ImageView>(R.id.iv_image))
                    holder.getView<TextView>(R.id.tv_title).text = goodsName

                    // tradeType "1" goes to the detail page, for the store main account only, as the
                    // product box does. Other types request a goods QR code, which
                    // QRGoodsLoadingListener handles.
                    if (tradeType == "1") {
                        holder.getView<ImageView>(R.id.iv_share).setImageResource(R.drawable.ic_share_car)
                        holder.getView<ImageView>(R.id.iv_share).setOnClickListener {
                            if (UserInfoManager.isStoreMainAccount()) Intents.internalStartActivity(activity, GoodsDetailActivity::class.java, arrayOf("EXTRA-ID" to s.skuId, "SFSAFAFS" to s.quantity))
                        }
                    } else {
                        holder.getView<ImageView>(R.id.iv_share).setImageResource(R.drawable.ic_share_goods2)
                        holder.getView<ImageView>(R.id.iv_share).setOnClickListener {
                            // Both the skuId and the quantity are sent with the goods QR request.
                            activity.qrGoodsData._refreshData("skuId" to s.skuId, "quantity" to s.quantity)
                        }
                    }
                } else {
                    holder.getView<View>(R.id.boxProduct).visibility = View.GONE
                }

                // When isShowQrCode() is 1, the visit counts are shown next to the share count.
                // Otherwise only the share count is shown. For example, downloadTimes 5 with the
                // flag at 0 gives just the share count of 5.
                if (s.isShowQrCode() == 1) {
                    //accessTimes  总观看人数
                    //accessNumberTimes 总访问次数
                    //downloadTimes 分享次数
                    if (s.downloadTimes > 0) {
                        holder.getView<TextView>(R.id.tv_data).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_data).text = "分享次数：" + s.downloadTimes + "     访问人数：" + s.accessTimes + "     访问次数：" + s.accessNumberTimes
                    } else {
                        holder.getView<TextView>(R.id.tv_data).visibility = View.GONE
                    }
                } else {
                    if (s.downloadTimes > 0) {
                        holder.getView<TextView>(R.id.tv_data).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_data).text = "分享次数：" + s.downloadTimes
                    } else {
                        holder.getView<TextView>(R.id.tv_data).visibility = View.GONE
                    }
                }

                // The downloaded marker depends only on downloadTimes, the same test used for the
                // stats line.
                if (s.downloadTimes > 0) {
                    holder.getView<View>(R.id.tv_downloaded).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.tv_downloaded).visibility = View.GONE
                }

                holder.getView<View>(R.id.tv_download).setOnClickListener {
                    // The download action runs only after the file read/write permission request.
                    // It receives this list adapter and the position so it can act on the row.
                    activity.requestFileReadWritePermission(downloadPermissionAction(activity, s, text,  materialAdapter = this, position = position))
                }

                holder.getView<View>(R.id.tv_copy).setOnClickListener {
                    // The article text is copied to the clipboard before the share dialog opens.
                    _Systems.copy(activity, text)
                    DialogUtils.showShareMaterial(activity, shareMaterialAction(activity, s))
                }
            }
        };
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter

        // The tab list starts with one entry whose id is null, and that entry carries no
        // categoryId filter.
        categoryAdapter = object : _BaseRecyclerAdapter<MaterialCategoryEntity>(R.layout.item_list_tab_select3, mutableListOf(MaterialCategoryEntity("全部", null))) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: MaterialCategoryEntity) {
                holder.getView<TextView>(R.id.tv_title).text = s.categoryName
                // String?.equals is null-safe, so a null categoryId matches the null-id entry and
                // no other entry.
                holder.getView<TextView>(R.id.tv_title).isSelected = categoryId.equals(s.id)
                holder.getView<TextView>(R.id.tv_title).setOnClickListener {
                    // categoryId is changed and the tabs are redrawn inside the block given to the
                    // loader, not directly in the click handler.
                    materialData._refreshDataWithExtraQueue({
                        categoryId = s.id
                        categoryAdapter.notifyDataSetChanged()
                    }, "categoryId" to s.id)
                }
            }
        }
        // This is the second adapter built here; it drives the horizontal tab strip, while
        // recyclerView holds the materials.
        findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = categoryAdapter
    }
}
