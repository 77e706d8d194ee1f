/*
 * A page of topics on BasePageEntity; each Item has an id, name, start and end time, and cover
 * image.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class TopicListEntity : BasePageEntity<TopicListEntity.Item>() {

    data class Item(
        val id: String? = null,
        val assistName: String? = null,
        val startTime: String? = null,
        val endTime: String? = null,
        val frontCoverImage: String? = null
    ) : Serializable
}
