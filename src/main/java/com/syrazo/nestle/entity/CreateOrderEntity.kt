/*
 * Carries one nullable order code as a Serializable value.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class CreateOrderEntity(
    val orderCode: String? = null
) : Serializable
