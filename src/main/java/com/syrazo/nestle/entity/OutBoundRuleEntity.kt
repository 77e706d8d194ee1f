/*
 * A reward rule's id and name; rewardRuleImage may be null, and so may each of its entries.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class OutBoundRuleEntity(
    val id: String? = null,
    val rewardName: String? = null,
    val rewardRuleImage: List<String?>? = null
) : Serializable
