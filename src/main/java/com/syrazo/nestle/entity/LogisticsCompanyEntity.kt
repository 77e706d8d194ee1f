package com.syrazo.nestle.entity

import java.io.Serializable

/** A carrier a return can be shipped with; shown in pick lists by its name. */
data class LogisticsCompanyEntity(
    val code: String? = null,
    val name: String? = null
) : Serializable {
    override fun toString() = name.orEmpty()
}
