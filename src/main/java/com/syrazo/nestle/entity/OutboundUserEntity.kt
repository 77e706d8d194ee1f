package com.syrazo.nestle.entity

import java.io.Serializable

/** A member found by member code or phone, for scanning goods out to them. */
data class OutboundUserEntity(
    val id: String? = null,
    val image: String? = null,
    val nickName: String? = null,
    val phone: String? = null
) : Serializable
