/*
 * Pairs a status string with an Int order count that defaults to 0.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class OrderStatusCountEntity(
    val status: String? = null,
    val orderCount: Int = 0
) : Serializable
