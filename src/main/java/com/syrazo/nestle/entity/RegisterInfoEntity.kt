/*
 * Collects a shop's registration form in one Serializable value: account credentials and SMS code,
 * invite code, shop name and a three-level area given as codes and names, shop and license images,
 * license and legal person data, identity card images, food license image, bank type, and an
 * optional nested Invoice. status is an Int that defaults to 0. Every other scalar field is a
 * nullable string. The same type appears nested in StoreInfoEntity.registerInfo.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class RegisterInfoEntity(
    val id: String? = null,
    val userName: String? = null,
    val smsCode: String? = null,
    val contacts: String? = null,
    val password: String? = null,
    val confirmPassword: String? = null,
    val inviteCode: String? = null,
    val shopName: String? = null,
    val areaCode1: String? = null,
    val areaCode2: String? = null,
    val areaCode3: String? = null,
    val areaName1: String? = null,
    val areaName2: String? = null,
    val areaName3: String? = null,
    val address: String? = null,
    val shopHeaderImg: String? = null,
    val shopInsideImg: String? = null,
    val shopLicenseImg: String? = null,
    val shopLicenseName: String? = null,
    val shopLicenseNumber: String? = null,
    val legalPersonName: String? = null,
    val idCardNumber: String? = null,
    val idCardFrontImage: String? = null,
    val idCardBackImage: String? = null,
    val isOpenVote: String? = null,
    val foodLicenseImage: String? = null,
    val bankType: String? = null,
    val status: Int = 0,
    val message: String? = null,
    val invoice: Invoice? = null
) : Serializable {

    /**
     * Invoice data embedded in the registration. It repeats the fields of InvoiceInfoEntity except
     * status and auditMsg, but it is a separate type, so values must be copied field by field
     * between the two.
     */
    data class Invoice(
        val id: String? = null,
        val invoiceType: String? = null,
        val areaCode1: String? = null,
        val areaCode2: String? = null,
        val areaCode3: String? = null,
        val areaName1: String? = null,
        val areaName2: String? = null,
        val areaName3: String? = null,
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
        val address: String? = null
    ) : Serializable
}
