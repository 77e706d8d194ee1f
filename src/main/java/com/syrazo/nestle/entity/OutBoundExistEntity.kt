/*
 * traceabilityCode is non-null and defaults to empty; codes is a var, nullable MutableList that
 * can be replaced or edited.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class OutBoundExistEntity(
    val materialNumber: String? = null,
    val materialName: String? = null,
    val traceabilityCode: String = "",
    var codes: MutableList<String>? = null
) : Serializable
