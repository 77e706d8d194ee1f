/*
 * Models one page of order rows: BasePageEntity supplies the paging over Item rows, each Item
 * lists its Goods, and every field is a nullable string or list that defaults to null.
 */
package com.syrazo.nestle.entity.old

import com.syrazo.nestle.entity.BasePageEntity
import java.io.Serializable

class OldOrderListEntity : BasePageEntity<OldOrderListEntity.Item>() {

    data class Item(
        val orderId: String? = null,
        val orderSn: String? = null,
        val orderStatusStr: String? = null,
        val createdAtStr: String? = null,
        val separateMoney: String? = null,
        val goodsList: List<Goods>? = null
    ) : Serializable

    data class Goods(
        val goodsImg: String? = null,
        val goodsName: String? = null,
        val goodsPrice: String? = null,
        val goodsAttr: String? = null,
        val validityDate: String? = null,
        val goodsNumber: String? = null
    ) : Serializable
}
