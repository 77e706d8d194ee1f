/*
 * Describes a reward rule: its name, activity window, rule type and condition, the skus it covers
 * and the gifts it gives. giftList defaults to empty, while skuList may be null.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class RuleInfoEntity(
    val rewardName: String? = null,
    val actStartTime: String? = null,
    val actEndTime: String? = null,
    val rewardRuleType: String? = null,
    /** "1": no upper limit. */
    val capping: String? = null,
    val ruleCondition: String? = null,
    val skuList: List<Sku>? = null,
    val giftList: List<Gift> = emptyList()
) : Serializable {

    /**
     * Returns capping unchanged as a String, so callers compare it to "1" themselves.
     */
    fun isCapping() = capping

    data class Sku(
        val skuName: String? = null
    ) : Serializable

    data class Gift(
        val name: String? = null,
        val price: String? = null
    ) : Serializable
}
