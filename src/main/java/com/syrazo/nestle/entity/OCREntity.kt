/*
 * Holds a shop license name and number and a legal person name, each nullable.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class OCREntity(
    val shopLicenseName: String? = null,
    val shopLicenseNumber: String? = null,
    val legalPersonName: String? = null
) : Serializable
