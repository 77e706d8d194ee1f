/*
 * A page of orders, each with a number, a time string and a userMoney that defaults to empty.
 */
package com.syrazo.nestle.entity.old

import com.syrazo.nestle.entity.BasePageEntity
import java.io.Serializable

class OldMoneyOrderEntity : BasePageEntity<OldMoneyOrderEntity.Item>() {

    data class Item(
        val orderSn: String? = null,
        val opTimeStr: String? = null,
        val userMoney: String = ""
    ) : Serializable
}
