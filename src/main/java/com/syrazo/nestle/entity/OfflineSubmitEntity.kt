/*
 * Holds a payer, a remark and a list of proof strings, all optional.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class OfflineSubmitEntity(
    val payer: String? = null,
    val remark: String? = null,
    val proof: List<String>? = null
) : Serializable
