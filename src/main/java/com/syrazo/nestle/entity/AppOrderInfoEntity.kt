package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * Holds one order's address, totals, payment details, goods lines, discounts and logistics. Money
 * and counts are strings. d2bOrderAutoCancelCommission is an Int defaulting to 0, and createTime
 * defaults to an empty string. proof is a list of strings here, unlike the single string in
 * AppAfterInfoEntity.
 */
data class AppOrderInfoEntity(
    val receiver: String? = null,
    val phone: String? = null,
    val areaNames: String? = null,
    val address: String? = null,
    val goodsTotal: String? = null,
    val transFee: String? = null,
    val finalTotal: String? = null,
    val discountTotal: String? = null,
    val orderCode: String? = null,
    /** "yyyy-MM-dd HH:mm:ss" */
    val createTime: String = "",
    val status: String? = null,
    /** Minutes an unpaid order stays open. */
    val d2bOrderAutoCancelCommission: Int = 0,
    val paymentType: String? = null,
    val paymentTypeName: String? = null,
    val offlineRejectionReason: String? = null,
    val paymentTime: String? = null,
    val orderSnPay: String? = null,
    val payer: String? = null,
    val payRemark: String? = null,
    val proof: List<String>? = null,
    val detailList: List<Detail>? = null,
    val discountList: List<Discount>? = null,
    val logisticsVoList: List<Logistics>? = null
) : Serializable {

    /**
     * price defaults to an empty string, while the other fields default to null.
     */
    data class Detail(
        val goodsImages: String? = null,
        val goodsName: String? = null,
        val price: String = "",
        val buyCount: String? = null,
        val attrNames: String? = null,
        val quantity: String? = null,
        val termOfValidity: String? = null
    ) : Serializable

    data class Discount(
        val actDesc: String? = null,
        val discountMoney: String? = null
    ) : Serializable

    /**
     * Tracking number is trackingSn, not trackingCode as in the after-sales entities.
     */
    data class Logistics(
        val logisticsCompanyName: String? = null,
        val trackingSn: String? = null
    ) : Serializable
}
