/*
 * A staff member's id, plus a realName that defaults to empty.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class OutboundStaffEntity(
    val id: String? = null,
    val realName: String = ""
) : Serializable
