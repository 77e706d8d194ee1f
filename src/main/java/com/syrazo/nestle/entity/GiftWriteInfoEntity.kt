/*
 * Holds one gift redemption's delivery details (address, receiver, express data), its voucher and
 * redeem code, verification and validity window, all as nullable strings. deliveryType, sendStatus
 * and writeOffType are plain strings whose values nothing here constrains.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class GiftWriteInfoEntity(
    val deliveryType: String? = null,
    val address: String? = null,
    val receiver: String? = null,
    val phone: String? = null,
    val expressCode: String? = null,
    val expressCompany: String? = null,
    val sendDate: String? = null,
    val sendStatus: String? = null,
    val writeOffType: String? = null,
    val giftImg: String? = null,
    val voucherName: String? = null,
    val redeemCode: String? = null,
    val verifyDate: String? = null,
    val verifyName: String? = null,
    val shopName: String? = null,
    val useStartTime: String? = null,
    val useEndTime: String? = null,
    val remarks: String? = null
) : Serializable
