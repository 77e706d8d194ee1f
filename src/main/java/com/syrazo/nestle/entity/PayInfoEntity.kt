/*
 * Wraps payment information as a map of string keys to string values.
 */
package com.syrazo.nestle.entity

data class PayInfoEntity(
    val paymentInfo: Map<String, String>
)
