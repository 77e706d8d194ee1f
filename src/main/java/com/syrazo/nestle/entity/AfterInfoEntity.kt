/*
 * Holds one after-sales record and its nested attachments, refunded goods with their original
 * order line and goods, and logistics entries. Every property is nullable and defaults to null, so
 * any field may be absent, and the all-default constructor also gives a no-argument one on the
 * JVM. Amounts, counts and times are kept as strings. Each class is Serializable, so the tree can
 * be passed as one object when the list instances it holds are serializable too.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class AfterInfoEntity(
    val orderSn: String? = null,
    val orderStatusName: String? = null,
    val reTypeName: String? = null,
    val applicantRemarks: String? = null,
    val refundAmount: String? = null,
    val applyTime: String? = null,
    val refundOrderSn: String? = null,
    val remark: String? = null,
    val reType: String? = null,
    val returnAddress: String? = null,
    val returnReceiver: String? = null,
    val returnPhone: String? = null,
    val reStatu: String? = null,
    val reStatuName: String? = null,
    val attachments: List<Attachment>? = null,
    val refundGoodsList: List<RefundGoods>? = null,
    val logisticsList: List<Logistics>? = null
) : Serializable {

    data class Attachment(
        val fileUrl: String? = null
    ) : Serializable

    /**
     * Each refunded goods entry keeps its own name beside the original order line it came from.
     */
    data class RefundGoods(
        val goodsName: String? = null,
        val originalOrderDetail: OriginalOrderDetail? = null
    ) : Serializable

    /**
     * goodsList nests the Goods class below, so an original line can list several goods.
     */
    data class OriginalOrderDetail(
        val goodsImages: String? = null,
        val priceOriginal: String? = null,
        val buyCount: String? = null,
        val goodsType: String? = null,
        val attrNames: String? = null,
        val quantity: String? = null,
        val termOfValidity: String? = null,
        val goodsList: List<Goods>? = null
    ) : Serializable

    data class Goods(
        val goodsImages: String? = null,
        val goodsName: String? = null,
        val buyCount: String? = null,
        val attrNames: String? = null,
        val quantity: String? = null,
        val termOfValidity: String? = null
    ) : Serializable

    data class Logistics(
        val logisticsCompanyName: String? = null,
        val trackingCode: String? = null
    ) : Serializable
}
