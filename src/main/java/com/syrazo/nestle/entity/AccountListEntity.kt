/*
 * Serializable bank account record with the same fields as AccountInfoEntity, minus the two
 * ID-card images and mobile.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class AccountListEntity(
    val bankAccountCode: String,
    val bankAccountName: String,
    val bankName: String,
    val bankType: String,
    val id: String,
    val idCardNumber: String,
    val isDefault: String,
    val paymentBankNumber: String,
    val personCardImage: String
) : Serializable
