/*
 * A page of orders on BasePageEntity. Each Item nests this file's own Discount and Goods types,
 * which are separate from the types of the same names in OrderInfoEntity.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class OrderListEntity : BasePageEntity<OrderListEntity.Item>() {

    /**
     * One order row. paymentMoney defaults to empty instead of null, while the offline payment
     * fields (payer, payRemark, proof, offlineRejectionReason) may all be null.
     */
    data class Item(
        val orderCode: String? = null,
        val orderType: String? = null,
        val status: String? = null,
        val createTime: String? = null,
        val paymentType: String? = null,
        val paymentTypeName: String? = null,
        val paymentMoney: String = "",
        val offlineRejectionReason: String? = null,
        val payer: String? = null,
        val payRemark: String? = null,
        val proof: List<String>? = null,
        val discountList: List<Discount>? = null,
        val detailList: List<Goods>? = null
    ) : Serializable

    /**
     * A discount with a description and an amount, both text.
     */
    data class Discount(
        val actDesc: String? = null,
        val discountMoney: String? = null
    ) : Serializable

    /**
     * One goods line in the row, carrying both price and priceOriginal as nullable text.
     */
    data class Goods(
        val goodsImages: String? = null,
        val goodsName: String? = null,
        val price: String? = null,
        val priceOriginal: String? = null,
        val goodsType: String? = null,
        val attrNames: String? = null,
        val quantity: String? = null,
        val unit: String? = null,
        val termOfValidity: String? = null,
        val buyCount: String? = null
    ) : Serializable
}
