/*
 * Holds goods display data: name, retail price, taxes, havePackage and haveSpecialOffer as
 * strings, icon URLs and shopQrcodeBase64. frontCoverImage defaults to empty rather than null.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class WxGoodsEntity(
    val goodsName: String? = null,
    val frontCoverImage: String = "",
    val priceRetail: String? = null,
    val taxes: String? = null,
    val havePackage: String? = null,
    val haveSpecialOffer: String? = null,
    val nationalFlagIconUrl: String? = null,
    val brandIconUrl: String? = null,
    /** Base64 image. */
    val shopQrcodeBase64: String? = null
) : Serializable
