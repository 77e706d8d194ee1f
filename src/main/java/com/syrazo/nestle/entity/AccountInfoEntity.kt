/*
 * Immutable holder for one bank account record, combining bank details with ID-card fields and
 * image references, all as non-null strings.
 */
package com.syrazo.nestle.entity

data class AccountInfoEntity(
    val bankAccountCode: String,
    val bankAccountName: String,
    val bankName: String,
    val bankType: String,
    val id: String,
    val idCardNumber: String,
    val idCardFrontImage: String,
    val idCardBackImage: String,
    val mobile: String,
    val isDefault: String,
    val paymentBankNumber: String,
    val personCardImage: String
)
