/*
 * An order amount and an order count, both kept as nullable strings.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class SalesInfoEntity(
    val orderAmount: String? = null,
    val orderCount: String? = null
) : Serializable
