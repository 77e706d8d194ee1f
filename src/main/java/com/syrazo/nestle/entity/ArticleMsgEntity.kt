/*
 * Holds a message's title, display time and content, and any of the three may be null.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class ArticleMsgEntity(
    val msgTitle: String? = null,
    val showTime: String? = null,
    /** HTML body. */
    val msgContent: String? = null
) : Serializable
