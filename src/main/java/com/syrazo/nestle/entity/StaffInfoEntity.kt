/*
 * Holds a staff member's name, phone and creation time as strings.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class StaffInfoEntity(
    val realName: String? = null,
    val phone: String? = null,
    val createTime: String? = null
) : Serializable
