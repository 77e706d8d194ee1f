/*
 * Holds a phone, plus an order count and a sales amount as text.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class StaffSalesEntity(
    val phone: String? = null,
    val orderCount: String? = null,
    val salesAmount: String? = null
) : Serializable
