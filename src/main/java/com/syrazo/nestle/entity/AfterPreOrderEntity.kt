/*
 * Holds the goods and counts for a refund application. refundNum is a var at both levels, so it
 * can change in place, while canRefundNum stays read-only. No check ties the two Ints together,
 * and both default to 0.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class AfterPreOrderEntity(
    val goodsList: List<Goods>? = null,
    val canRefundNum: Int = 0,
    val refundAmount: String? = null,
    var refundNum: Int = 0,
    val orderStatus: String? = null
) : Serializable {

    data class Goods(
        val goodsId: String? = null,
        val goodsImages: String = "",
        val goodsName: String? = null,
        val attrNames: String? = null,
        val paymentAmount: String = "",
        var refundNum: Int = 0,
        val canRefundNum: Int = 0
    ) : Serializable
}
