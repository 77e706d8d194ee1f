package com.syrazo.nestle.entity

import java.io.Serializable

data class LoginEntity(
    val status: String? = null,
    /** "003" is the store owner. */
    val roleCode: String? = null,
    /** Session token the network layer sends back. */
    val token: String? = null
) : Serializable
