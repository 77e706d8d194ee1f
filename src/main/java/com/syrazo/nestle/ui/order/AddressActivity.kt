/*
 * Lists the user's delivery addresses from the server and lets each row be made the default,
 * deleted or edited, or, in mode 1, picked and returned to the caller. initRequest creates three
 * LoadData objects: the list load replaces the adapter's rows on completion, and the default and
 * delete loads have listeners that only toast errors. Row buttons fire those two calls with
 * per-click success lambdas that update the local list. initView has to run before initRequest,
 * because the list callback uses the adapter. Edit and add screens are opened for a result, and a
 * RESULT_OK reloads the whole list.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.network.OnHttpLoadingListener
import com.zhusx.core.utils._Strings
import com.zhusx.kotlin.Intents

import kotlinx.android.synthetic.main.activity_address.*

class AddressActivity : BaseActivity() {

    // A value of 1 makes tapping a row return that address; any other value, including 0 when
    // "ASDA" is missing, gives rows no click handler.
    internal var mode: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        mode = intent?.getIntExtra("ASDA", 0) ?: 0
        initView()
        initRequest()
    }

    internal lateinit var defaultData: LoadData<Void>
    internal lateinit var delData: LoadData<Void>
    private lateinit var loadData:LoadData<AddressListEntity>
    private fun initRequest() {
        defaultData = LoadData(Api.AddressDefault, this)
        // This listener reports only failures, as a toast; the local list is changed in the
        // success lambda that each click passes in.
        defaultData._setOnLoadingListener(object : OnHttpLoadingListener<Api, IHttpResult<Void>> {
            override fun onLoadStart(api: Api, request: HttpRequest) {
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<Void>?, isAPIError: Boolean, errorMessage: String?) {
                showToast(errorMessage)
            }

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
            }
        })
        delData = LoadData(Api.AddressDel, this)
        delData._setOnLoadingListener(object : OnHttpLoadingListener<Api, IHttpResult<Void>> {
            override fun onLoadStart(api: Api, request: HttpRequest) {
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<Void>?, isAPIError: Boolean, errorMessage: String?) {
                showToast(errorMessage)
            }

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
            }
        })
        loadData = LoadData(Api.AddressList, this)
        loadData._setOnLoadingListener(object : LoadingHelper<AddressListEntity>(recyclerView, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<AddressListEntity>) {
                // On completion, the adapter's rows are set from the response's pageList.
                adapter._setItemToUpdate(result.data.pageList)
            }
        })
        loadData._refreshData()
    }

    internal lateinit var adapter: _BaseRecyclerAdapter<AddressListEntity.Item>
    private fun initView() {
        tv_append.setOnClickListener(this@AddressActivity)
        adapter = object : _BaseRecyclerAdapter<AddressListEntity.Item>(R.layout.item_list_address) {
            // Bound when the list has no rows, inside the layout returned by
            // getEmptyLayoutResource, with the empty-list text and the address icon above it.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无收货地址"
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_address, 0, 0)
            }

            // For the contact, one character stays as is, "ab" becomes "a*" and "abcd" becomes
            // "a*d"; a null contact or phone becomes empty text.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AddressListEntity.Item) {
                // area names followed by the street address with its last six characters masked
                holder.getView<TextView>(R.id.tv_address).text = "${item.areaNames ?: "${item.areaName1}-${item.areaName2}-${item.areaName3}"} " +
                        (item.address?.let {
                            // Addresses of six characters or fewer become five stars; longer ones
                            // lose their last six, so "abcdefghij" shows "abcd******". When
                            // areaNames is null, the three area names are joined with "-".
                            if (it.length <= 6) "*****" else "${it.subSequence(0, it.length - 6)}******"
                        } ?: "")
                // contact name keeps only its first and last character, phone keeps its first 3 and last 4 digits
                holder.getView<TextView>(R.id.tv_button).text = "${if (item.contact == null) ""
                else if (item.contact.length <= 1) item.contact
                else if (item.contact.length == 2) "${item.contact.subSequence(0, 1)}*"
                else "${item.contact.subSequence(0, 1)}*${item.contact.subSequence(item.contact.length - 1, item.contact.length)}"}  " +
                        (item.phone?.let { _Strings.hideMiddleText(it, 3, 4) } ?: "")

                // Only isDefault == 1 marks the row selected; any other value leaves it clear.
                holder.getView<View>(R.id.iv_select).isSelected = item.isDefault == 1

                holder.getView<View>(R.id.iv_select).setOnClickListener {
                    // Once the server accepts the id, every item in listData is rewritten so that
                    // only items with the tapped id have isDefault 1, then all rows rebind, which
                    // moves the default mark without reloading.
                    defaultData._refreshDataWithExtra({ data ->
                        listData.forEach { other ->
                            if (other.id == item.id) {
                                other.isDefault = 1
                            } else {
                                other.isDefault = 0
                            }
                        }
                        notifyDataSetChanged()
                    }, "id" to item.id)
                }
                holder.getView<View>(R.id.tv_delete).setOnClickListener {
                    // The row is removed only in the success lambda, so a failed delete keeps it
                    // on screen and just shows the error toast.
                    delData._refreshDataWithExtra({
                        _removeItemToUpdate(item)
                    }, "id" to item.id)
                }
                holder.getView<View>(R.id.tv_edit).setOnClickListener {
                    // Request code 11 marks an edit and passes the item id under "EXTRA-ID"; code
                    // 22 in onClick marks a new address.
                    Intents.internalStartActivityForResult(this@AddressActivity, AddressAppendActivity::class.java, 11, arrayOf("EXTRA-ID" to item.id))
                }
                // In mode 1, tapping a row returns the item under "SFSAFAFS" with RESULT_OK and
                // closes the screen.
                if (mode == 1) {
                    holder.rootView.setOnClickListener {
                        setResult(Activity.RESULT_OK, Intent().putExtra("SFSAFAFS", item))
                        finish()
                    }
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        recyclerView.adapter = adapter
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_append -> {
                Intents.internalStartActivityForResult(this, AddressAppendActivity::class.java, 22, arrayOf())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other result codes leave the list untouched; both 11 and 22 reload it in full, so edited
        // or added entries appear as the server now holds them.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                11 -> {
                    loadData._refreshData()
                }
                22 -> {
                    loadData._refreshData()
                }
            }
        }
    }
}
