package com.syrazo.nestle.entity

import java.io.Serializable

/** The share QR code of a material (base64 picture), drawn onto shared material pictures. */
data class MaterialQRCodeEntity(
    val qrCodeBase64: String? = null
) : Serializable
