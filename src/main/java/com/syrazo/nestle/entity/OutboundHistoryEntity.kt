/*
 * A page of outbound records on BasePageEntity, plus two totals carried as strings next to the
 * page counters. The constructor passes no rows to the base class, so pageList starts null.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class OutboundHistoryEntity(
    val outboundCount: String? = null,
    val outboundGoodCount: String? = null
) : BasePageEntity<OutboundHistoryEntity.Item>() {

    /**
     * One record. Its codes appear both as one flat string and grouped per material in
     * goodsTraceabilityList.
     */
    data class Item(
        val id: String? = null,
        val operatorName: String? = null,
        val createTime: String? = null,
        /** Comma-separated codes. */
        val traceabilityCode: String? = null,
        val goodsTraceabilityList: List<GoodsTraceability>? = null
    ) : Serializable

    /**
     * The codes of one material; the list defaults to empty rather than null.
     */
    data class GoodsTraceability(
        val materialName: String? = null,
        val traceabilityCode: List<String> = emptyList()
    ) : Serializable
}
