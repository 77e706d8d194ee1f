/*
 * Describes one product. goodsName and priceRetail are non-null strings that default to empty.
 * Stock and purchase limits are Ints that default to 0. Specs nest as attrList, then each Attr's
 * skuList of Spec. couponList is a MutableList, so holders can add or drop coupons in place, and
 * its default expression builds a fresh list for each construction.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class GoodsInfoEntity(
    val goodsId: String? = null,
    val goodsName: String = "",
    val goodsType: String? = null,
    val status: String? = null,
    val priceRetail: String = "",
    /** Comma-separated image URLs. */
    val goodsImages: String? = null,
    val frontCoverImage: String? = null,
    val brandIconUrl: String? = null,
    /** HTML body. */
    val goodsDetail: String? = null,
    val taxes: String? = null,
    val salesVolume: String? = null,
    val tradeType: String? = null,
    val inventoryNumber: Int = 0,
    val buyCountLimit: Int = 0,
    val buyCountLower: Int = 0,
    val buyCountStep: Int = 0,
    val couponList: MutableList<CouponItem> = mutableListOf(),
    val specialOfferInfo: SpecialOfferInfo? = null,
    val attrList: List<Attr> = emptyList()
) : Serializable {

    /**
     * One attribute group. skuList is a var, so the group's specs can be replaced after
     * construction, and it defaults to an empty list.
     */
    data class Attr(
        val attrNames: String? = null,
        var skuList: List<Spec> = emptyList()
    ) : Serializable

    /**
     * One selectable spec. tempCount is its only mutable field and holds a count as text, next to
     * immutable values such as specName and priceRetail, which default to empty.
     */
    data class Spec(
        val skuId: String? = null,
        val goodsId: String? = null,
        val quantity: String? = null,
        val attrNames: String? = null,
        val specName: String = "",
        val termOfValidity: String? = null,
        val status: String? = null,
        val isCurrent: String? = null,
        val goodsName: String? = null,
        val priceRetail: String = "",
        var tempCount: String? = null
    ) : Serializable

    /**
     * A coupon's rule, type, minimum order money, discount money and discount, all as nullable
     * text.
     */
    data class CouponItem(
        val actRule: String? = null,
        val couponType: String? = null,
        val orderMoneyMin: String? = null,
        val discountMoney: String? = null,
        val discount: String? = null
    ) : Serializable

    /**
     * Carries only the special offer's activity name.
     */
    data class SpecialOfferInfo(
        val actName: String? = null
    ) : Serializable
}
