/*
 * A page of goods rows on BasePageEntity; each Item is a flat sku summary.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class GoodsListEntity : BasePageEntity<GoodsListEntity.Item>() {

    /**
     * One listed sku. priceRetail defaults to an empty string rather than null, while every other
     * field may be null.
     */
    data class Item(
        val skuId: String? = null,
        val goodsName: String? = null,
        val goodsType: String? = null,
        val tradeType: String? = null,
        val attrNames: String? = null,
        val quantity: String? = null,
        val taxes: String? = null,
        val priceRetail: String = "",
        val frontCoverImage: String? = null,
        val shopCommission: String? = null
    ) : Serializable
}
