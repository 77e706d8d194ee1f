/*
 * Pairs a category id with its display name; both may be null.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class GoodsCategoryEntity(
    val categoryId: String? = null,
    val appletShowName: String? = null
) : Serializable
