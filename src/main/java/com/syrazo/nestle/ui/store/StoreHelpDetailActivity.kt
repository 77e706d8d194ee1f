/*
 * Loads a list of questions, each with a set of answer options, and shows them as nested lists in
 * which one option per question can be picked. Each new question answered adds to selectCount, and
 * the confirm button is enabled only when that count equals totalCount, the number of questions
 * loaded. Confirming collects every picked option into a JSON array and posts it through
 * submitData. When that succeeds, the result entity is handed to StoreHelpResultActivity. onCreate
 * runs initView before initRequest because the load callback writes into the adapter, which must
 * already be assigned.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreHelpEntity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys

import org.json.JSONArray
import org.json.JSONObject

class StoreHelpDetailActivity : BaseActivity() {

    /**
     * submitData posts the chosen answers, and loadData fetches the question list shown by
     * adapter.
     */
    private lateinit var submitData: LoadData<StoreHelpResultEntity>
    private lateinit var loadData: LoadData<List<StoreHelpEntity>>

    lateinit var adapter: _BaseRecyclerAdapter<StoreHelpEntity>

    /**
     * selectCount counts questions with a picked option and is compared with totalCount, the size
     * of the last loaded list, to enable confirm.
     */
    var selectCount = 0
    var totalCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_store_help_info)
        initView()
        initRequest()
    }

    private fun initRequest() {
        this.submitData = LoadData(Api.StoreHelpSubmit, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<StoreHelpResultEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreHelpResultEntity>) {
                // The submit result is passed to the result screen, which is started for a result.
                _Activitys.forward(this@StoreHelpDetailActivity, StoreHelpResultActivity::class.java, result.data, 11)
            }

            // API errors keep the server's message, while transport errors are replaced with a
            // fixed text.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<StoreHelpResultEntity>?, isAPIError: Boolean, message: String?) =
                super.onLoadError(api, request, result, isAPIError, if (isAPIError) message else "网络异常")
        })

        this.loadData = LoadData<List<StoreHelpEntity>>(Api.StoreHelp, this)
        loadData._setOnLoadingListener(object : LoadingHelper<List<StoreHelpEntity>>(findViewById(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<StoreHelpEntity>>) {
                // A null list counts as zero questions.
                totalCount = result.data?.size ?: 0
                adapter._setItemToUpdate(result.data)
            }

            override fun __onError(errorView: View?, request: HttpRequest?, data: IHttpResult<List<StoreHelpEntity>>?, isAPIError: Boolean, error_message: String?) {
                super.__onError(errorView, request, data, isAPIError, error_message)
                // The toast repeats the error text and uses the same fixed fallback for non-API
                // failures.
                showToast(if (isAPIError) error_message else "网络异常")
            }
        })

        loadData._refreshData()
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<StoreHelpEntity>(R.layout.item_list_store_help_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StoreHelpEntity) {
                holder.getView<TextView>(R.id.tv_index).text = "${position + 1}"
                // Text before the first space goes to the title and the rest goes to the content.
                // For example, "Q1 How often" shows "Q1" and "How often", and text with no space
                // leaves the title empty.
                val index = s.problemName.indexOf(" ")
                if (index == -1) {
                    holder.getView<TextView>(R.id.tv_title).text = ""
                    holder.getView<TextView>(R.id.tv_content).text = s.problemName
                } else {
                    holder.getView<TextView>(R.id.tv_title).text = s.problemName.substring(0, index)
                    holder.getView<TextView>(R.id.tv_content).text = s.problemName.substring(index + 1)
                }

                // Each question gets its own inner adapter over its detailsList, and the click
                // handler works on that same list, so each selection is stored on the entity.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<StoreHelpEntity.Details>(R.layout.item_list_store_help_select_item, s.detailsList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, details: StoreHelpEntity.Details) {
                        holder.getView<TextView>(R.id.tv_name).text = details.optionAnswer
                        holder.getView<View>(R.id.iv_select).isSelected = details.isSelect
                        holder.rootView.setOnClickListener {
                            // a question is counted only the first time one of its options is picked
                            var isNeedPlus = true
                            // isNeedPlus is cleared if any option was already selected, and then
                            // only the clicked option is left selected. With options A and B,
                            // picking A adds 1, and then picking B adds nothing but moves the
                            // selection to B.
                            s.detailsList.forEach {
                                if (it.isSelect) {
                                    isNeedPlus = false
                                }
                                it.isSelect = details == it
                            }
                            if (isNeedPlus) {
                                selectCount += 1
                                findViewById<TextView>(R.id.tv_confirm).isEnabled = selectCount == totalCount
                            }
                            // This redraws only this question's options so the selected marker
                            // follows the click.
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                val jsonData = JSONArray()
                // Only selected options are sent, so under single selection each question adds at
                // most one object to the array.
                adapter.listData.forEach { entity ->
                    entity.detailsList.forEach {
                        if (it.isSelect) {
                            jsonData.put(JSONObject().apply {
                                put("doctorHelpId", it.doctorHelpId)
                                put("fraction", it.fraction)
                                put("id", it.id)
                                put("optionAnswer", it.optionAnswer)
                            })
                        }
                    }
                }
                // The array is sent as the detailsList parameter of the submit request.
                submitData._refreshData("detailsList" to jsonData)
            }
        }

    }

}
