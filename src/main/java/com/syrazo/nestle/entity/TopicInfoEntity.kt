/*
 * Holds one topic's details as immutable values, with counts, times and images all kept as
 * strings, and is Serializable so the whole record can go through Java object serialization.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * Equality and copy cover every listed field; serializing succeeds only if the runtime memberList
 * instance is itself serializable.
 */
data class TopicInfoEntity(
    val accountId: String,
    val accountName: String,
    val accountType: String,
    val actRuleImage: String,  // 比赛规则
    val assistId: String,
    val assistName: String,
    val boostNum: String,
    val createTime: String,
    val displayUrl: String,
    val endTime: String,        //结束时间
    val frontCoverImage: String,    // 封面图片
    val frontPosterImage: String,   //背景图片
    val id: String,
    val likes: String,      // 点赞数量
    val memberList: List<String>,
    val msg: String,
    val ranking: String,
    val views: String,      // 浏览次数
    val status: String,
    val shopId: String,
    val shopName: String,
    val signUpFlag: String,
    val qrCodeBase64: String,     // 二维码
    val startTime: String       //开始时间
) : Serializable
