/*
 * A page of order codes with their amounts as text, built on BasePageEntity.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class WithdrawOrderInfoEntity : BasePageEntity<WithdrawOrderInfoEntity.Item>() {

    data class Item(
        val orderCode: String? = null,
        val amount: String? = null
    ) : Serializable
}
