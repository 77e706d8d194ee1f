/*
 * Holds one config value, serviceTelShop, which may be null.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class SystemConfigEntity(
    val serviceTelShop: String? = null
) : Serializable
