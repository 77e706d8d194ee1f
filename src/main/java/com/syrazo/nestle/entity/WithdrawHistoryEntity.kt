/*
 * A page of withdrawal records on BasePageEntity. Each Item gives the usable balance, tax and
 * income amounts as text, with a remark.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class WithdrawHistoryEntity : BasePageEntity<WithdrawHistoryEntity.Item>() {

    data class Item(
        val id: String? = null,
        val createTime: String? = null,
        val balanceUsable: String? = null,
        val taxAmount: String? = null,
        val incomeAmount: String? = null,
        val remark: String? = null
    ) : Serializable
}
