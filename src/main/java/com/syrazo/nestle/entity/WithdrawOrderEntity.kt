/*
 * A page of orders on BasePageEntity, each with a code, an amount and a status code as strings.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class WithdrawOrderEntity : BasePageEntity<WithdrawOrderEntity.Item>() {

    data class Item(
        val orderCode: String? = null,
        val amount: String? = null,
        /** "0" 待入账, "1" 已入账, "2" 已提现. */
        val status: String? = null
    ) : Serializable
}
