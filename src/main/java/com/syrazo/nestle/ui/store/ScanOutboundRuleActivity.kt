/*
 * Shows the details of one reward rule. onCreate takes the id from the EXTRA-ID extra, initRequest
 * requests Api.RuleInfo for it, and the completion callback passes the entity to initData.
 * initData writes the name, date range, rule type, condition text, goods and gifts into the views.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.RuleInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_scan_outbound_rule.*

class ScanOutboundRuleActivity : BaseActivity() {

    private lateinit var loadData: LoadData<RuleInfoEntity>
    private lateinit var id:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_outbound_rule)
        id = intent?.getStringExtra("EXTRA-ID")!!
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.RuleInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<RuleInfoEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<RuleInfoEntity>) = initData(result.data)
        })
        loadData._refreshData("id" to id)
    }

    private fun initData(data:RuleInfoEntity?){
        data?.let {
            tv_name.text = it.rewardName
            tv_date.text = "${it.actStartTime} ~ ${it.actEndTime}"
            // Only "1" and "2" set the label; null and any other value leave tv_calc as laid out.
            when(it.rewardRuleType ?: ""){
                "1"->tv_calc.text = "单次"
                "2"->tv_calc.text = "累加"
            }
            // Both texts embed ruleCondition, and only the "1" branch adds the uncapped clause.
            if(it.isCapping() == "1"){
                tv_rule.text = "以下商品单品出库录入${it.ruleCondition}件，所有礼品券各发一张，上不封顶"
            }else{
                tv_rule.text = "以下商品单品出库录入${it.ruleCondition}件，所有礼品券各发一张"
            }
            // Each SKU and each gift becomes a bulleted line, e.g. a gift named A priced 10 shows
            // "·A 10元"; a null skuList sets the text to null.
            tv_goods.text = it.skuList?.joinToString("\n") { "·${it.skuName}" }
            tv_gift.text = it.giftList.joinToString("\n") { "·${it.name} ${it.price}元" }
        }
    }
}
