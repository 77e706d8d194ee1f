/*
 * Holds a title and content, both nullable and null by default, as one Serializable value.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class ArticleEntity(
    val title: String? = null,
    /** HTML body. */
    val content: String? = null
) : Serializable
