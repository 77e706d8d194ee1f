/*
 * Extends BasePageEntity with Item as its type argument. Item and its nested classes are
 * Serializable value holders whose every property defaults to null.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class AfterListEntity : BasePageEntity<AfterListEntity.Item>() {

    data class Item(
        val refundOrderSn: String? = null,
        val reStatuName: String? = null,
        val refundNum: String? = null,
        val refundAmount: String? = null,
        val refundGoodsList: List<RefundGoods>? = null
    ) : Serializable

    /**
     * refundNum appears both on the item and on each refunded goods entry, as strings.
     */
    data class RefundGoods(
        val refundNum: String? = null,
        val originalOrderDetail: OriginalOrderDetail? = null
    ) : Serializable

    data class OriginalOrderDetail(
        val goodsImages: String? = null,
        val goodsName: String? = null,
        val goodsType: String? = null,
        val attrNames: String? = null,
        val quantity: String? = null,
        val unit: String? = null,
        val termOfValidity: String? = null
    ) : Serializable
}
