/*
 * Shows a bottom dialog for picking a goods variant through three linked lists (attribute group,
 * spec name, term of validity), setting a quantity and confirming. A tap on any list item does not
 * change the selection in place. It reloads goods info through loadData with the chosen skuId, and
 * onLoadComplete passes the result to initData, which rebuilds all three lists and calls select
 * for the chosen spec. show() dereferences data, so initData must have run at least once before
 * the dialog is shown. The quantity buttons and the submit check all use buyCountLower,
 * buyCountStep and buyCountLimit from the loaded data.
 */
package com.syrazo.nestle.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.TTFTextView
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._ImageView
import com.zhusx.kotlin.dp

/**
 * The activity is used both by the loader and for the toasts raised on submit; the callback
 * listener gets code 0 after every load and code type on confirm.
 */
class GoodsAttrDialog(val activity: BaseActivity) : BaseDialog(activity), View.OnClickListener {

    /**
     * Set only by show(type) and sent back as the callback code on submit; stays 0 until
     * show(type) runs.
     */
    private var type = 0  //1立即购买，2立即分享，3代客下单,4加入购物车
    /**
     * Label used on the enabled submit button; it is null until show(type) sets it, and an unknown
     * type keeps the previous label.
     */
    private var btnName: String? = null

    /**
     * Created in initRequest; each _refreshData call reloads the goods with new skuId, quantity
     * and goodsId parameters.
     */
    private lateinit var loadData: LoadData<GoodsInfoEntity>
    private var data: GoodsInfoEntity? = null
    /**
     * Written only by select; the three adapters compare against it to mark items as selected, and
     * submit refuses to proceed while it is null.
     */
    private var currentSpec: GoodsInfoEntity.Spec? = null

    private lateinit var adapter1: _BaseRecyclerAdapter<GoodsInfoEntity.Attr>
    private lateinit var adapter2: _BaseRecyclerAdapter<KeyValue>
    private lateinit var adapter3: _BaseRecyclerAdapter<GoodsInfoEntity.Spec>


    /**
     * setContentView must come first because initView looks up views; the adapters exist before
     * any load can reach initData.
     */
    init {
        setContentView(R.layout.dialog_goods_attr)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<GoodsInfoEntity>(Api.GoodsInfo, activity)
        loadData._setOnLoadingListener(object : SimpleRequestListener<GoodsInfoEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<GoodsInfoEntity>) {
                initData(result.data)
                // Code 0 marks a reload, which keeps it apart from the type codes 1 to 4 sent on
                // confirm.
                _callBackListener?.callBack(0, result.data)
            }
        })
    }

    private fun initView() {
        findViewById<_ImageView>(R.id.iv_del).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_add).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<View>(R.id.v_view).setOnClickListener(this)
        adapter1 = object : _BaseRecyclerAdapter<GoodsInfoEntity.Attr>(R.layout.item_grid_goods_attr) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsInfoEntity.Attr) {
                holder.getView<TextView>(R.id.tv_name).text = s.attrNames
                // The group is matched by its attrNames string, not by object, because each reload
                // creates new entities.
                holder.getView<TextView>(R.id.tv_name).isSelected = currentSpec?.attrNames == s.attrNames
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    //点击后，选择第一个当前分类商品
                    if (currentSpec?.attrNames != s.attrNames) {
                        //如果当前分类没有，则选择第一个分类
                        s.skuList.toKeyValue().firstOrNull()?.list?.firstOrNull()?.run {
                            // The reload result replaces the whole dialog state through initData;
                            // nothing here changes currentSpec directly.
                            loadData._refreshData("skuId" to skuId, "quantity" to quantity, "goodsId" to goodsId)
                        }
                    }
                }
            }
        }

        adapter2 = object : _BaseRecyclerAdapter<KeyValue>(R.layout.item_grid_goods_attr) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: KeyValue) {
                holder.getView<TextView>(R.id.tv_name).text = s.itemName
                holder.getView<TextView>(R.id.tv_name).isSelected = currentSpec?.specName == s.itemName
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    //初始化规格
                    if (currentSpec?.specName != s.itemName) {
                        //如果当前分类没有，则选择第一个分类
                        var currentSpec: GoodsInfoEntity.Spec? = null
                        s.list.forEach { spec ->
                            if (spec.termOfValidity == this@GoodsAttrDialog.currentSpec?.termOfValidity) {
                                currentSpec = spec
                            }
                        }
                        (currentSpec ?: s.list.firstOrNull())?.run { loadData._refreshData("skuId" to skuId, "quantity" to quantity, "goodsId" to goodsId) }
                    }
                }
            }
        }

        adapter3 = object : _BaseRecyclerAdapter<GoodsInfoEntity.Spec>(R.layout.item_grid_goods_attr) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsInfoEntity.Spec) {
                holder.getView<TextView>(R.id.tv_name).text = s.termOfValidity
                // Uses == on Spec, so both sides must come from the same loaded data for the mark
                // to show.
                holder.getView<TextView>(R.id.tv_name).isSelected = currentSpec == s
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    if (currentSpec != s) {
                        loadData._refreshData("skuId" to s.skuId, "quantity" to s.quantity, "goodsId" to s.goodsId)
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView1).adapter = adapter1
        findViewById<RecyclerView>(R.id.recyclerView2).adapter = adapter2
        findViewById<RecyclerView>(R.id.recyclerView3).adapter = adapter3
    }


    /**
     * Filters the specs and picks a selection in four cases: the first kept spec flagged current;
     * otherwise the first spec of the first kept group; otherwise the last current spec even if it
     * was filtered out; otherwise the raw first spec. Each case fills adapter1 with groups,
     * adapter2 with spec-name groups, and adapter3 with the specs of one spec name.
     */
    fun initData(data: GoodsInfoEntity) {
        this.data = data
        showBtnStatus()
        val attrs = ArrayList<GoodsInfoEntity.Attr>()
        var current: GoodsInfoEntity.Spec? = null
        var currentAttr: GoodsInfoEntity.Attr? = null
        data.attrList.forEach { attr ->
            val sku = ArrayList<GoodsInfoEntity.Spec>()
            // Specs with status "-1" are dropped. attr.skuList is then replaced by the kept list,
            // which mutates the entity's own group.
            attr.skuList?.forEach { spec ->
                //跳过已下架商品
                if (spec.status != "-1") {
                    sku.add(spec)
                }
                // isCurrent is checked before the status filter is applied, so current and
                // currentAttr can point at a dropped spec; the third case below relies on this.
                if (spec.isCurrent == "1") {
                    currentAttr = attr
                    current = spec
                }
            }
            if (sku.isNotEmpty()) {
                attr.skuList = sku
                attrs.add(attr)
            }
        }
        //如果有当前分类商品，切换到当前分类
        attrs.forEach { attr ->
            attr.skuList?.forEach { spec ->
                //如果有当前商品，就直接选择当前商品
                if (spec.isCurrent == "1") {
                    select(spec)
                    adapter1._setItemToUpdate(attrs)
                    val keyValue = attr.skuList.toKeyValue()
                    adapter2._setItemToUpdate(keyValue)
                    keyValue.forEachIndexed { index, keyValue ->
                        if (keyValue.itemName == spec?.specName) {
                            adapter3._setItemToUpdate(keyValue.list)
                        }
                    }
                    // Returns at the first current spec found, so later groups are never looked
                    // at.
                    return
                }
            }
        }
        // Reaching here means no kept spec is flagged current.
        if (attrs.isNotEmpty()) {
            //如果有其他分类商品，切换到其他分类
            attrs.firstOrNull()?.run {
                skuList?.firstOrNull()?.run {
                    select(this)
                    adapter1._setItemToUpdate(attrs)
                    val keyValue = skuList.toKeyValue()
                    adapter2._setItemToUpdate(keyValue)
                    keyValue.forEachIndexed { index, keyValue ->
                        if (keyValue.itemName == this?.specName) {
                            adapter3._setItemToUpdate(keyValue.list)
                        }
                    }
                }
            }
        } else if (current != null) {
            //如果没有其他分类商品，切换到当前分类
            select(current)
            // attrs is empty here, so every spec was filtered out, yet the current one is still
            // shown on its own with one group and one spec name.
            adapter1._setItemToUpdate(mutableListOf(currentAttr))
            val keyValue = mutableListOf(current!!).toKeyValue()
            adapter2._setItemToUpdate(keyValue)
            adapter3._setItemToUpdate(keyValue.firstOrNull()?.list)
        } else {
            //否则展示第一个
            select(data.attrList.firstOrNull()?.skuList?.firstOrNull())
            // Last fallback; if attrList is empty, select gets null and does nothing, and the
            // group list holds a single null.
            adapter1._setItemToUpdate(mutableListOf(data.attrList.firstOrNull()))
            val keyValue = (data.attrList.firstOrNull()?.skuList ?: ArrayList()).toKeyValue()
            adapter2._setItemToUpdate(keyValue)
            adapter3._setItemToUpdate(keyValue.firstOrNull()?.list)
        }
    }

    /**
     * For goodsType "1" the checks run in this order: status "0", then status "-1", then zero
     * inventory. Other goods skip the "-1" check. Each failing check disables submit with its own
     * label, and nothing changes while data is null. Both initData and show(type) call this, so
     * whichever runs last sets the label.
     */
    private fun showBtnStatus() {
        if (data != null) {
            if (data!!.goodsType == "1") {
                if (data!!.status == "0") {
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).text = "商品已下架"
                } else if (data!!.status == "-1") {
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).text = "区域不发货"
                } else if (data!!.inventoryNumber == 0) {
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).text = "缺货"
                } else {
                    findViewById<TextView>(R.id.tv_submit).isEnabled = true
                    findViewById<TextView>(R.id.tv_submit).text = btnName
                }
            } else {
                if (data!!.status == "0") {
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).text = "商品已下架"
                } else if (data!!.inventoryNumber == 0) {
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).text = "缺货"
                } else {
                    findViewById<TextView>(R.id.tv_submit).isEnabled = true
                    findViewById<TextView>(R.id.tv_submit).text = btnName
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_add -> {
                // An empty or non-numeric count is treated as 1.
                val value = findViewById<EditText>(R.id.edit_count).text.toString().toIntOrNull() ?: 1
                val out = value + data!!.buyCountStep
                // A buyCountLimit of 0 means no upper limit. Example: count 2, step 3, limit 6
                // gives 5. That is allowed, but iv_add is deselected because 5 + 3 is above 6.
                if (data != null && data!!.buyCountLimit != 0 && out > data!!.buyCountLimit) {
                    return
                }
                findViewById<EditText>(R.id.edit_count).setText(out.toString())
                findViewById<_ImageView>(R.id.iv_add).isSelected = data!!.buyCountLimit == 0 || data!!.buyCountLimit >= out + data!!.buyCountStep
                findViewById<_ImageView>(R.id.iv_del).isSelected = true
            }

            R.id.iv_del -> {
                val value = findViewById<EditText>(R.id.edit_count).text.toString().toIntOrNull() ?: 1
                // Example with lower 2 and step 3: a count of 8 gives 5, and del stays selected
                // because 5 > 2. A count of 5 gives 2, and del is deselected. A count of 4 would
                // give 1, which is below 2, so nothing changes.
                val out = value - data!!.buyCountStep
                if (out < data!!.buyCountLower) {
                    return
                }
                findViewById<_ImageView>(R.id.iv_add).isSelected = true
                findViewById<_ImageView>(R.id.iv_del).isSelected = out > data!!.buyCountLower
                findViewById<EditText>(R.id.edit_count).setText(out.toString())
            }
            // Both the close icon and v_view dismiss without a callback.
            R.id.iv_close , R.id.v_view-> dismiss()
            R.id.tv_submit -> {
                if (currentSpec == null) {
                    activity.showToast("请选择商品规格")
                    return
                }
                // An empty or non-numeric count becomes 0 here and is rejected, unlike the +/-
                // buttons, which assume 1.
                val out = findViewById<EditText>(R.id.edit_count).text.toString().toIntOrNull() ?: 0
                if (out == 0) {
                    activity.showToast("请选择商品数量")
                    return
                }
                if (out < data!!.buyCountLower) {
                    activity.showToast("不能低于最低购买数量:" + data!!.buyCountLower)
                    return
                }
                // A limit of 0 means there is no upper bound, so this check only applies when a
                // limit is set.
                if (!(data != null && data!!.buyCountLimit == 0) && out > data!!.buyCountLimit) {
                    activity.showToast("不能高于最大购买数量:" + data!!.buyCountLimit)
                    return
                }
                // Counts above the minimum must be the minimum plus whole steps. With lower 2 and
                // step 3, 5 passes since (5-2)%3 is 0, while 6 is rejected.
                if (out > data!!.buyCountLower && (out - data!!.buyCountLower) % data!!.buyCountStep != 0) {
                    activity.showToast("最低购买" + data!!.buyCountLower + "，按照${data!!.buyCountStep}的倍数累加")
                    return
                }
                // The chosen count is stored as a string on the selected spec before the listener
                // is called with type and data.
                currentSpec?.tempCount = out.toString()
                _callBackListener?.callBack(type, data)
                dismiss()
            }
        }
    }

    /**
     * A null spec is ignored, which keeps the previous selection and views. Otherwise it resets
     * the count to buyCountLower, highlights add and clears del, so switching specs discards a
     * typed quantity.
     */
    private fun select(spec: GoodsInfoEntity.Spec?) {
        spec ?: return
        currentSpec = spec
        findViewById<ImageView>(R.id.iv_image).also {
            // The image is the goods-level cover, so it does not change between specs.
            Glide.with(it).load(data!!.frontCoverImage?.refererUrl()).apply(bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp())))).into(it)
        }
        findViewById<TextView>(R.id.tv_name).text = spec.goodsName
        findViewById<TTFTextView>(R.id.tv_price).text = spec.priceRetail.formatRMBPrice(18, 18)
        // Stock shown is the goods-level inventoryNumber, not a per-spec value.
        findViewById<TextView>(R.id.tv_goodsSn).text = "货号：" + spec.goodsId  + "\u3164\u3164 库存：" + data!!.inventoryNumber
        findViewById<TextView>(R.id.tv_select).text = "已选： " + spec.attrNames + "， " + spec.specName + "， " + spec.termOfValidity
        findViewById<EditText>(R.id.edit_count).setText(data?.buyCountLower.toString())
        // The limit text appears only for a positive limit and is cleared otherwise.
        if (data!!.buyCountLimit > 0) {
            findViewById<TextView>(R.id.tv_stock).text = "限购：" + (data?.buyCountLimit)
        } else {
            findViewById<TextView>(R.id.tv_stock).text = ""
        }

        findViewById<_ImageView>(R.id.iv_add).isSelected = true
        findViewById<_ImageView>(R.id.iv_del).isSelected = false
    }


    /**
     * One spec-name group: itemName is the shared specName and list holds its specs in input
     * order.
     */
    class KeyValue {
        var itemName = ""
        val list: MutableList<GoodsInfoEntity.Spec> = ArrayList()
    }

    /**
     * Groups specs by specName. The LinkedHashMap keeps first-seen order, so specs named [a, b, a]
     * give [a:[1st, 3rd], b:[2nd]].
     */
    private fun List<GoodsInfoEntity.Spec>.toKeyValue(): List<KeyValue> {
        val map = LinkedHashMap<String, KeyValue>()
        forEach { spec ->
            val value = if (map.containsKey(spec.specName)) map.get(spec.specName)!!
            else KeyValue().also {
                it.itemName = spec.specName
                map[spec.specName] = it
            }
            value.list.add(spec)
        }
        return map.values.toList()
    }

    /**
     * Needs data already loaded; when attrList is null or empty, a toast replaces the dialog.
     */
    override fun show() {
        if (data!!.attrList.isNullOrEmpty()) {
            Toast.makeText(context, "无规格数据", Toast.LENGTH_SHORT).show()
        } else {
            super.show()
        }
    }

    /**
     * Type 2 hides the quantity row, but edit_count still holds buyCountLower from select, so the
     * submit checks still pass on that value.
     */
    fun show(type: Int) {
        this.type = type
        when (type) {
            1 -> {
                btnName = "立即购买"
                findViewById<LinearLayout>(R.id.layout_count).visibility = View.VISIBLE

            }
            2 -> {
                btnName = "确认分享"
                findViewById<LinearLayout>(R.id.layout_count).visibility = View.GONE
            }
            3 -> {
                btnName = "代客下单"
                findViewById<LinearLayout>(R.id.layout_count).visibility = View.VISIBLE
            }
            4 -> {
                btnName = "加入购物车"
                findViewById<LinearLayout>(R.id.layout_count).visibility = View.VISIBLE
            }
        }
        // Re-applies the button state so the label chosen here takes effect before showing.
        showBtnStatus()
        show()
    }


}
