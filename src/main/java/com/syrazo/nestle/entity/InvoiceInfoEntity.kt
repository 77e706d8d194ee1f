/*
 * Holds an invoice profile: id, review status with its audit message, invoice type, license and
 * bank account data, contact, and a three-level area given as both codes and names plus an
 * address. Every field is a nullable string.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class InvoiceInfoEntity(
    val id: String? = null,
    val status: String? = null,
    val auditMsg: String? = null,
    val invoiceType: String? = null,
    val licenseImg: String? = null,
    val speciallyAuth: String? = null,
    val licenseName: String? = null,
    val licenseNumber: String? = null,
    val companyAddress: String? = null,
    val companyContacts: String? = null,
    val accountName: String? = null,
    val accountCode: String? = null,
    val contacts: String? = null,
    val phone: String? = null,
    val areaCode1: String? = null,
    val areaCode2: String? = null,
    val areaCode3: String? = null,
    val areaName1: String? = null,
    val areaName2: String? = null,
    val areaName3: String? = null,
    val address: String? = null
) : Serializable
