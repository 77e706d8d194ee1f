package com.syrazo.nestle.entity

import java.io.Serializable

/** One province, city or district; pCode is the code of the level above ("0" for provinces). */
data class AreaEntity(
    val code: String? = null,
    val name: String? = null,
    val pCode: String? = null
) : Serializable
