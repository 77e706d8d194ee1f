/*
 * Groups four earnings amounts that are kept as text rather than numbers, so callers must parse
 * them before doing arithmetic.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class EarningsInfoEntity(
    val canApplyAmount: String? = null,
    val unIncomeAmount: String? = null,
    val applyingAmount: String? = null,
    val remitAmount: String? = null
) : Serializable
