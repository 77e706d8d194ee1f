/*
 * Describes a shop's poster: name, images, display URL, area and address, and a qrCodeBase64 that
 * defaults to empty rather than null.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class TopicStoreInfoEntity(
    val shopName: String? = null,
    val frontPosterImage: String? = null,
    val displayUrl: String? = null,
    val areaName1: String? = null,
    val areaName2: String? = null,
    val areaName3: String? = null,
    val address: String? = null,
    /** Base64 image. */
    val qrCodeBase64: String = ""
) : Serializable
