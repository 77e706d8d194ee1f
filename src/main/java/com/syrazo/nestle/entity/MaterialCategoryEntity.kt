/*
 * A material category; categoryName is non-null and defaults to empty.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class MaterialCategoryEntity(
    val categoryName: String = "",
    val id: String? = null
) : Serializable
