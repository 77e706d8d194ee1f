/*
 * A page of orders on BasePageEntity, each Item giving a code, time and paid amount as text.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class SalesOrderEntity : BasePageEntity<SalesOrderEntity.Item>() {

    data class Item(
        val orderCode: String? = null,
        val createTime: String? = null,
        val paymentMoney: String? = null
    ) : Serializable
}
