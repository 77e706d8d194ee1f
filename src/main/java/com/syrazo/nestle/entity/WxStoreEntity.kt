package com.syrazo.nestle.entity

import java.io.Serializable

data class WxStoreEntity(
    val shopName: String? = null,
    val shopId: String? = null,
    /** Base64 image. */
    val qrCodeBase64: String = "",
    val phone: String? = null,
    val address: String? = null,
    /** Mini-program page path. */
    val path: String? = null,
    /** Mini-program user name. */
    val userName: String? = null
) : Serializable
