/*
 * A member's id, image, nickname and phone, all nullable strings.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class MemberInfo(
    val id: String? = null,
    val image: String? = null,
    val nickName: String? = null,
    val phone: String? = null
) : Serializable
