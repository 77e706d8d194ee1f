/*
 * Holds balance, tax, income and remark as text; bankCard is a var that can be set after
 * construction.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class WithdrawPreviewEntity(
    val balanceUsable: String? = null,
    val taxAmount: String? = null,
    val incomeAmount: String? = null,
    val remark: String? = null,
    var bankCard: AccountListEntity? = null
) : Serializable
