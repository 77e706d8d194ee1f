/*
 * Describes one order in full: receiver and address, the money breakdown (goods total, transport
 * fee, taxes, final total) as text, order and payment data, plus its goods, discounts and
 * shipments. isPayed is a real Boolean that defaults to false, and logisticsList defaults to an
 * empty list, so those two need no null checks. goodsList and discountList may be null.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class OrderInfoEntity(
    val receiver: String? = null,
    val phone: String? = null,
    val areaNames: String? = null,
    val address: String? = null,
    val goodsTotal: String? = null,
    val transFee: String? = null,
    val taxes: String? = null,
    val finalTotal: String? = null,
    val orderCode: String? = null,
    val tradeType: String? = null,
    val createTime: String? = null,
    val shopName: String? = null,
    val employeeName: String? = null,
    val status: String? = null,
    val isPayed: Boolean = false,
    val paymentTypeName: String? = null,
    val paymentTime: String? = null,
    val paymentNumber: String? = null,
    val goodsList: List<Goods>? = null,
    val discountList: List<Discount>? = null,
    val logisticsList: List<Logistics> = emptyList()
) : Serializable {

    /**
     * One goods line. Its goodsList nests further Goods of this same type, so a line can hold
     * child lines. priceOriginal defaults to empty rather than null.
     */
    data class Goods(
        val goodsImages: String? = null,
        val goodsName: String? = null,
        val priceOriginal: String = "",
        val buyCount: String? = null,
        val goodsType: String? = null,
        val attrNames: String? = null,
        val quantity: String? = null,
        val unit: String? = null,
        val termOfValidity: String? = null,
        val goodsList: List<Goods>? = null
    ) : Serializable

    /**
     * A discount applied to the order: its type, activity name and amount.
     */
    data class Discount(
        val type: String? = null,
        val actName: String? = null,
        val discountMoney: String? = null
    ) : Serializable

    /**
     * One shipment's carrier name and tracking number.
     */
    data class Logistics(
        val logisticsCompanyName: String? = null,
        val trackingSn: String? = null
    ) : Serializable
}
