/*
 * Lets the user fill in a delivery address and submit it through Api.AddressAdd. onCreate reads an
 * optional address id. initView pre-fills the area and street from UserInfoManager.store.
 * initRequest wires two LoadData requests, and when an id is present it fetches Api.AddressInfo so
 * initData can overwrite those defaults with the saved address. The six area fields are shared
 * state, set by initView or initData and read back when a submit tap builds the request.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener

class AddressAppendActivity: BaseActivity() {
    private lateinit var addData: LoadData<Void>
    private lateinit var infoData: LoadData<AddressListEntity.Item>
    /**
     * Null when the screen is opened without an EXTRA-ID extra; then no address details are
     * requested and the save sends a null id.
     */
    private var addressId: String? = null

    /**
     * Hold the three area levels; only initView and initData assign them, so a save sends whatever
     * either last set, or nulls if neither had data.
     */
    private var areaCode1: String? = null
    private var areaCode2: String? = null
    private var areaCode3: String? = null
    private var areaName1: String? = null
    private var areaName2: String? = null
    private var areaName3: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_append)
        addressId = intent?.getStringExtra("EXTRA-ID")
        // initView runs first so the store defaults are in place before any loaded address arrives
        // and replaces them.
        initView()
        initRequest()
    }

    private fun initRequest() {
        infoData = LoadData(Api.AddressInfo, this)
        infoData._setOnLoadingListener(object : SimpleRequestListener<AddressListEntity.Item>() {
            override fun onSuccess(s: AddressListEntity.Item?) {
                initData(s)
            }
        })
        // Details are fetched only for an existing address; a new one keeps the store defaults.
        addressId?.apply {
            infoData._refreshData("id" to addressId)
        }
        addData = LoadData(Api.AddressAdd, this)
        addData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onSuccess(s: Void?) {
                // The screen closes only after the server accepts the save. On failure it stays
                // open with the input intact. The address list reloads.
                showToast("保存成功")
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    internal fun initData(data: AddressListEntity.Item?) {
        // A null response changes nothing, leaving the store defaults on screen.
        data?.let {
            findViewById<EditText>(R.id.edit_name).setText(data.contact)
            findViewById<EditText>(R.id.edit_phone).setText(data.phone)
            areaCode1 = data.areaCode1
            areaCode2 = data.areaCode2
            areaCode3 = data.areaCode3
            areaName1 = data.areaName1
            areaName2 = data.areaName2
            areaName3 = data.areaName3
            // Shows names such as "A-B-C"; a null name is left out.
            findViewById<TextView>(R.id.tv_area).text =
                listOfNotNull(data.areaName1, data.areaName2, data.areaName3).joinToString("-")
            findViewById<TextView>(R.id.tv_address).text = data.address
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        val store = UserInfoManager.store
        if (null != store){
            areaCode1 = store.areaCode1
            areaCode2 = store.areaCode2
            areaCode3 = store.areaCode3
            areaName1 = store.areaName1
            areaName2 = store.areaName2
            areaName3 = store.areaName3
            // Unlike initData, this joins all three names without skipping any.
            findViewById<TextView>(R.id.tv_area).text = "${store.areaName1}-${store.areaName2}-${store.areaName3}"
            findViewById<TextView>(R.id.tv_address).text = store.address
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> {
                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                // Only an empty string is rejected, so spaces alone pass. Each failed check shows
                // a toast and returns before any request is sent.
                if (name.isEmpty()) {
                    showToast("请输入收货人")
                    return
                }
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入收货电话")
                    return
                }
                // The address is taken from the TextView as shown and is not checked for
                // emptiness.
                val address = findViewById<TextView>(R.id.tv_address).text.toString()
                // isDefault is always "0" from this screen. areaNames joins the names that are set
                // with "-", the same way tv_area shows them.
                val params = arrayOf(
                    "id" to addressId,
                    "contact" to name,
                    "phone" to phone,
                    "areaCode1" to areaCode1,
                    "areaCode2" to areaCode2,
                    "areaCode3" to areaCode3,
                    "areaName1" to areaName1,
                    "areaName2" to areaName2,
                    "areaName3" to areaName3,
                    "areaNames" to listOfNotNull(areaName1, areaName2, areaName3).joinToString("-"),
                    "address" to address,
                    "isDefault" to "0",
                    "shopId" to UserInfoManager.store?.id
                )
                // The result is handled by addData's listener, so nothing here waits on the
                // request.
                addData._refreshData(*params)
            }
        }
    }
}
