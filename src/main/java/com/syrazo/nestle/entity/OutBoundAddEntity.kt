/*
 * Holds a message type and message text, both nullable.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class OutBoundAddEntity(
    val messageType: String? = null,
    val message: String? = null
) : Serializable
