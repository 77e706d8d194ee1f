/*
 * Splits cart entries into usableList and invalidList, which share the same Item type and may each
 * be null.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class ShopCarListEntity(
    val usableList: List<Item>? = null,
    val invalidList: List<Item>? = null
) : Serializable {

    /**
     * buyCount and isCheck are var, so quantity and selection can change in place. buyCountLower,
     * buyCountLimit and buyCountStep are Ints that default to 0, and price defaults to empty.
     */
    data class Item(
        val id: String? = null,
        val skuId: String? = null,
        val d2bGoodsId: String? = null,
        val goodsName: String? = null,
        val frontCoverImage: String? = null,
        val attrNames: String? = null,
        val wrSpecQuantity: String? = null,
        val termOfValidity: String? = null,
        val price: String = "",
        var buyCount: Int = 0,
        val buyCountLower: Int = 0,
        val buyCountLimit: Int = 0,
        val buyCountStep: Int = 0,
        var isCheck: Boolean = false
    ) : Serializable
}
