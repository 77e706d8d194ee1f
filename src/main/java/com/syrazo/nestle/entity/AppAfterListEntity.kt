/*
 * Extends BasePageEntity with Item as its type argument, and nests Serializable refund item, goods
 * and original-line classes.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class AppAfterListEntity : BasePageEntity<AppAfterListEntity.Item>() {

    /**
     * refundOrderSn defaults to an empty string rather than null, so it can be read without a null
     * check. isShowUploadLogistics defaults to false.
     */
    data class Item(
        val refundOrderSn: String = "",
        val reStatuName: String? = null,
        val refundNum: String? = null,
        val refundAmount: String? = null,
        val refundGoodsList: List<RefundGoods>? = null,
        val isShowUploadLogistics: Boolean = false,
        val reStatu: String? = null
    ) : Serializable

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
