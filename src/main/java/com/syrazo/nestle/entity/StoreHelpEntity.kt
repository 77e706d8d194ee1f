/*
 * One question (problemName) with its answer options in detailsList, which defaults to empty.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class StoreHelpEntity(
    val problemName: String = "",
    val detailsList: List<Details> = emptyList()
) : Serializable {

    /**
     * One answer option. isSelect is its only var field, so selection can change in place.
     */
    data class Details(
        val id: String? = null,
        val doctorHelpId: String? = null,
        val fraction: String? = null,
        val optionAnswer: String? = null,
        var isSelect: Boolean = false
    ) : Serializable
}
