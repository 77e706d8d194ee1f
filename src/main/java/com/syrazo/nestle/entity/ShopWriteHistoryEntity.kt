/*
 * A page of redemption history on BasePageEntity. Each Item summarizes one voucher with its redeem
 * code and verification date, plus its send, write-off and delivery states as strings.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class ShopWriteHistoryEntity : BasePageEntity<ShopWriteHistoryEntity.Item>() {

    data class Item(
        val id: String? = null,
        val giftImg: String? = null,
        val voucherName: String? = null,
        val redeemCode: String? = null,
        val verifyDate: String? = null,
        val sendStatus: String? = null,
        val writeOffType: String? = null,
        val deliveryType: String? = null
    ) : Serializable
}
