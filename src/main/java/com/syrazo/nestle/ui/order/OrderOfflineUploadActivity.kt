/*
 * Lets the user attach payment proof photos, a payer name and a remark to an order, and submits
 * them to Api.OfflineUpload. The photo list starts with one null item that renders as the add
 * cell. Tapping that cell calls selectPhoto, and the first chosen path is sent through the upload
 * loader. An OfflineSubmitEntity passed in the intent pre-fills the fields and one proof entry. On
 * submit, the non-empty list entries become a JSONArray that is sent with the order code, payer
 * and remark.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OfflineSubmitEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import org.json.JSONArray

class OrderOfflineUploadActivity : BaseActivity() {
    private lateinit var submitData: LoadData<Void>
    private lateinit var uploadData: LoadData<UploadEntity>
    lateinit var adapter: _BaseRecyclerAdapter<String>
    private lateinit var orderCode: String

    private var offline: OfflineSubmitEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_upload)
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        // as? yields null when the extra is absent or of another type, and in that case nothing is
        // pre-filled.
        offline = intent?.getSerializableExtra("SFSAFAFS") as? OfflineSubmitEntity
        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.OfflineUpload, this)
        submitData._setOnLoadingListener(OfflineSubmitLoadingListener(this))
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(UploadFileLoadingListener(this))
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_orderCode).text = orderCode
        // a null item stands for the "add photo" cell
        adapter = object : _BaseRecyclerAdapter<String>(mutableListOf(null)) {
            override fun getItemCount(): Int {
                // Caps the visible rows at three, so a list of four entries, the add cell
                // included, shows only its first three rows.
                return super.getItemCount().coerceAtMost(3)
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                // Type 0 rows hold a photo string; the null add cell goes to the else branch,
                // where the whole row opens the picker.
                if (getItemViewType(position) == 0) {
                    holder.getView<ImageView>(R.id.iv_image).also {
                        Glide.with(it)
                                .load(if (item != null) item.refererUrl() else null)
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp))))
                                .into(it)
                    }
                    // Removes the entry by its value, not by its position.
                    holder.getView<View>(R.id.iv_delete).setOnClickListener { _removeItemToUpdate(item) }
                    holder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                        // The viewer receives a one-element list holding this photo.
                        Intents.internalStartActivity(this@OrderOfflineUploadActivity, PhotoViewActivity::class.java, "SFSAFAFS" to arrayListOf(item))
                    }
                } else {
                    holder.rootView.setOnClickListener {
                        selectPhoto()
                    }
                }
            }

            override fun __getItemViewType(position: Int): Int {
                // null marks the add cell as type 1; any string is a photo of type 0.
                return if (getItem(position) == null) 1 else 0
            }

            override fun getLayoutResource(viewType: Int): Int {
                return if (viewType == 1) {
                    R.layout.layout_upload_image
                } else {
                    R.layout.layout_upload_image_pre
                }
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter
        offline?.run {
            findViewById<EditText>(R.id.edit_name).setText(payer)
            findViewById<EditText>(R.id.edit_note).setText(remark)
            // The saved proof is added only when it is non-empty, so an entity without proof
            // leaves just the add cell.
            if (proof.isNullOrEmpty().not()) {
                adapter._addItemToUpdate(proof)
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        // Only the first selected path is uploaded; first() throws on an empty list.
        uploadData._refreshData(filePath.first())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> {
                // Drops the null add cell and any empty strings, so when only the add cell is
                // present data is empty and the proof toast shows.
                val data = adapter.listData.filter { it.isNullOrEmpty().not() }
                if (data.isEmpty()) {
                    showToast("请上传支付凭证")
                    return
                }
                val proof = JSONArray()
                data.forEach {
                    if (it.isNullOrEmpty().not()) proof.put(it)
                }

                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                // Proof is checked before the payer name, and the remark may be left empty.
                if (name.isEmpty()) {
                    showToast("请填写打款人")
                    return
                }

                val remark = findViewById<EditText>(R.id.edit_note).text.toString()
                submitData._refreshData("orderCode" to orderCode, "payer" to name, "remark" to remark, "proof" to proof)
            }
            R.id.iv_image -> {
                selectPhoto()
            }
        }
    }

}
