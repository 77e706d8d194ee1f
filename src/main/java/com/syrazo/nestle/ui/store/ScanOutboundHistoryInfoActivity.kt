/*
 * Shows one outbound record fetched by the id passed in the EXTRA-ID extra. onCreate reads the id,
 * initRequest starts the Api.OutboundInfo request, and its completion callback hands the entity to
 * initData. initData fills the goods list, the member fields and, when a reward rule is attached,
 * the rule and gift section. Nothing from the record is shown until the request completes.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OutboundInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_outbound_history_info.*

class ScanOutboundHistoryInfoActivity : BaseActivity() {

    private lateinit var loadData: LoadData<OutboundInfoEntity>
    private lateinit var id:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outbound_history_info)
        // A null intent or a missing EXTRA-ID extra makes the !! throw, so callers must always
        // pass the id as a string.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.OutboundInfo, this)
        // loadData has to be assigned before it is passed to the helper here, which is why the
        // constructor call comes first.
        loadData._setOnLoadingListener(object : LoadingHelper<OutboundInfoEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OutboundInfoEntity>) = initData(result.data)
        })
        loadData._refreshData("id" to id)
    }

    private fun initData(data:OutboundInfoEntity?){
       // A null result leaves every view at its layout default.
       data?.let {
            //record
            recyclerView.adapter = object :_BaseRecyclerAdapter<OutboundInfoEntity.GoodsTraceability>(R.layout.item_list_outbound_code, it.goodsTraceabilityList){
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OutboundInfoEntity.GoodsTraceability){
                    holder.getView<TextView>(R.id.tv_name).text = s.materialName
                    // Shows the number of codes after a star, e.g. three codes give "*3", while
                    // the next line lists the codes one per line.
                    holder.getView<TextView>(R.id.tv_count).text = "*${s.traceabilityCode.size}"
                    holder.getView<TextView>(R.id.tv_code).text = s.traceabilityCode.joinToString("\n") { "$it" }
                }
            }
            tv_date.text = data.createTime
            tv_phone.text = data.memberPhone
            tv_nickName.text = data.memberName

           //rule
           data.receiveVO?.let {
               layout_rule.visibility = View.VISIBLE
               tv_name.text = it.rewardName
               tv_ruleDate.text = "${it.actStartTime} ~ ${it.actEndTime}"
               // A null type maps to the empty string, so null and any value other than "1" or "2"
               // leave tv_calc unchanged.
               when(it.rewardRuleType ?: ""){
                   "1"->tv_calc.text = "单次"
                   "2"->tv_calc.text = "累计"
               }
               if(it.isReceive() == "1"){
                   tv_status.text = "是"
                   layout_gift.visibility = View.VISIBLE
                   // Comma-separated gift names and redeem codes are split and rejoined one per
                   // line, e.g. "A,B" becomes "A\nB"; a null field sets the text to null.
                   tv_gift.text = it.name?.split(",")?.joinToString("\n") { "$it" }
                   tv_code.text = it.redeemCode?.split(",")?.joinToString("\n") { "$it" }
               }else{
                   tv_status.text = "否"
                   layout_gift.visibility = View.GONE
               }
           }

        }
    }
}
