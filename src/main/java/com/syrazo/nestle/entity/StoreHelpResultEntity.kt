/*
 * Holds a code, message and data string, each possibly null; data must be parsed before numeric
 * use.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class StoreHelpResultEntity(
    val code: String? = null,
    val message: String? = null,
    /** A number as text. */
    val data: String? = null
) : Serializable
