/*
 * Four earnings amounts as nullable strings, kept in the old package alongside EarningsInfoEntity.
 */
package com.syrazo.nestle.entity.old

import java.io.Serializable

data class OldEarningsInfoEntity(
    val canWithdrawAmount: String? = null,
    val unRecordAmount: String? = null,
    val withdrawIngAmount: String? = null,
    val withdrawAmount: String? = null
) : Serializable
