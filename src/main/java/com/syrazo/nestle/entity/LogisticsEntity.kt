/*
 * A shipment's carrier name and tracking number, with its list of trace steps.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class LogisticsEntity(
    val logisticsCompanyName: String? = null,
    val trackingSn: String? = null,
    val traceList: List<Trace>? = null
) : Serializable {

    /**
     * One trace step: its text and its time, both as strings.
     */
    data class Trace(
        val content: String? = null,
        val time: String? = null
    ) : Serializable
}
