/*
 * A page of purchase orders on BasePageEntity, with each Order carrying its goods as Good rows.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class PurchaseOrderEntity : BasePageEntity<PurchaseOrderEntity.Order>() {

    /**
     * One order with its code, status and time; goodList may be null.
     */
    data class Order(
        val orderCode: String? = null,
        val status: String? = null,
        val createTime: String? = null,
        val goodList: List<Good>? = null
    ) : Serializable

    /**
     * One goods line, with its price and buy count as text.
     */
    data class Good(
        val goodsImages: String? = null,
        val goodsName: String? = null,
        val attrNames: String? = null,
        val quantity: String? = null,
        val termOfValidity: String? = null,
        val price: String? = null,
        val buyCount: String? = null
    ) : Serializable
}
