/*
 * Holds a phone and a pwdPlain string, both nullable.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class StaffResetEntity(
    val phone: String? = null,
    val pwdPlain: String? = null
) : Serializable
