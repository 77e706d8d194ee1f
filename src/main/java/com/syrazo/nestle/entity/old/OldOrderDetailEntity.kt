/*
 * Describes one order in the old format. It holds the goods, an Info block with the receiver, an
 * address split into province, city and district, the money breakdown and status, and a list of
 * shipments that each carry their own log. shippingInfo defaults to an empty list, while goodsList
 * and info may be null.
 */
package com.syrazo.nestle.entity.old

import java.io.Serializable

data class OldOrderDetailEntity(
    val goodsList: List<Goods>? = null,
    val info: Info? = null,
    val shippingInfo: List<ShippingInfo> = emptyList()
) : Serializable {

    /**
     * goodsPrice and goodsNumber default to empty strings rather than null, unlike the other
     * fields.
     */
    data class Goods(
        val goodsImg: String? = null,
        val goodsName: String? = null,
        val goodsPrice: String = "",
        val goodsNumber: String = "",
        val goodsAttr: String? = null,
        val validityDate: String? = null
    ) : Serializable

    /**
     * Receiver, address, amounts, payment and status in one flat block, where every field is a
     * nullable string.
     */
    data class Info(
        val consignee: String? = null,
        val mobile: String? = null,
        val provinceName: String? = null,
        val cityName: String? = null,
        val districtName: String? = null,
        val address: String? = null,
        val goodsAmount: String? = null,
        val shippingFee: String? = null,
        val taxAmount: String? = null,
        val separateMoney: String? = null,
        val totalAmount: String? = null,
        val orderSn: String? = null,
        val payTimeStr: String? = null,
        val dealersName: String? = null,
        val dealersStaffName: String? = null,
        val orderStatus: String? = null,
        val orderStatusStr: String? = null,
        val payName: String? = null
    ) : Serializable

    /**
     * One shipment's carrier and tracking number; shippingLog may be null even when the shipment
     * is present.
     */
    data class ShippingInfo(
        val shippingName: String? = null,
        val trackingNo: String? = null,
        val shippingLog: List<ShippingLog>? = null
    ) : Serializable

    /**
     * One log step, with its text and its time string.
     */
    data class ShippingLog(
        val context: String? = null,
        val timeStr: String? = null
    ) : Serializable
}
