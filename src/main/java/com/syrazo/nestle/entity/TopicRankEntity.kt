/*
 * A page of ranking rows, each with a shop name and a boostNum kept as a string.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class TopicRankEntity : BasePageEntity<TopicRankEntity.Item>() {

    data class Item(
        val id: String? = null,
        val assistId: String? = null,
        val shopName: String? = null,
        val boostNum: String? = null
    ) : Serializable
}
