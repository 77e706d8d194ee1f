/*
 * A page of orders in the entity.old package, built on BasePageEntity. Each Item holds an order
 * number, status text, creation text and its goods.
 */
package com.syrazo.nestle.entity.old

import com.syrazo.nestle.entity.BasePageEntity
import java.io.Serializable

class OldAfterOrderListEntity : BasePageEntity<OldAfterOrderListEntity.Item>() {

    data class Item(
        val orderSn: String? = null,
        val reStatuStr: String? = null,
        val createdStr: String? = null,
        val goodsList: List<Goods>? = null
    ) : Serializable

    /**
     * One goods line; its price, count, attribute and validity date are all nullable text.
     */
    data class Goods(
        val goodsImg: String? = null,
        val goodsName: String? = null,
        val goodsPrice: String? = null,
        val goodsAttr: String? = null,
        val validityDate: String? = null,
        val goodsNumber: String? = null
    ) : Serializable
}
