/*
 * A page of money records on BasePageEntity. Each Item gives income, amount and tax as text, with
 * a pay number, time string and note.
 */
package com.syrazo.nestle.entity.old

import com.syrazo.nestle.entity.BasePageEntity
import java.io.Serializable

class OldMoneyHistoryEntity : BasePageEntity<OldMoneyHistoryEntity.Item>() {

    data class Item(
        val incomeAmount: String? = null,
        val payNo: String? = null,
        val opTimeStr: String? = null,
        val amount: String? = null,
        val taxAmount: String? = null,
        val adminNote: String? = null
    ) : Serializable
}
