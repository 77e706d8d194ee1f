/*
 * Describes one member's profile and purchase summary, with a per-goods breakdown in
 * goodsStatistics; all counts and amounts are nullable strings.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class EmployeeInfoEntity(
    val memberImage: String? = null,
    val nickName: String? = null,
    val phone: String? = null,
    val createTime: String? = null,
    val firstOrderTime: String? = null,
    val latelyOrderTime: String? = null,
    val orderAmount: String? = null,
    val buySkuCount: String? = null,
    val buyOrderCount: String? = null,
    val goodsStatistics: List<Item>? = null
) : Serializable {

    /**
     * One goods line in the breakdown; its counts and amount are text and may be null.
     */
    data class Item(
        val goodsName: String? = null,
        val buySkuCount: String? = null,
        val goodsAmount: String? = null,
        val buyOrderCount: String? = null
    ) : Serializable
}
