/*
 * Details one outbound: its time, the member, codes grouped per material, and the reward in
 * receiveVO, which may be null.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class OutboundInfoEntity(
    val createTime: String? = null,
    val memberPhone: String? = null,
    val memberName: String? = null,
    val goodsTraceabilityList: List<GoodsTraceability>? = null,
    val receiveVO: ReceiveVO? = null
) : Serializable {

    /**
     * Has the same shape as OutboundHistoryEntity.GoodsTraceability but is a separate type, so a
     * value of one is not a value of the other.
     */
    data class GoodsTraceability(
        val materialName: String? = null,
        val traceabilityCode: List<String> = emptyList()
    ) : Serializable

    /**
     * The reward's name, activity window, rule type and received flag, with gift names and codes
     * packed into single strings.
     */
    data class ReceiveVO(
        val rewardName: String? = null,
        val actStartTime: String? = null,
        val actEndTime: String? = null,
        val rewardRuleType: String? = null,
        /** "1": the gift was received. */
        val receive: String? = null,
        /** Comma-separated gift names. */
        val name: String? = null,
        /** Comma-separated redeem codes. */
        val redeemCode: String? = null
    ) : Serializable {
        /**
         * Returns the raw receive string rather than a Boolean, so callers compare it to "1"
         * themselves.
         */
        fun isReceive() = receive
    }
}
