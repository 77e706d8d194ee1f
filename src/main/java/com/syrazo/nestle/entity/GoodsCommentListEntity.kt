/*
 * A page of goods reviews built on BasePageEntity.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class GoodsCommentListEntity : BasePageEntity<GoodsCommentListEntity.Item>() {

    /**
     * One review. score is a Float that defaults to 0f, while every text field may be null.
     */
    data class Item(
        val memberImages: String? = null,
        val memberName: String? = null,
        val createTime: String? = null,
        val reviewsContent: String? = null,
        val score: Float = 0f,
        /** Comma-separated image URLs. */
        val reviewsImages: String? = null
    ) : Serializable
}
