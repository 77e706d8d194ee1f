/*
 * Models an order payment preview: totals and creation time, plus payment methods that each list
 * their own account details.
 */
package com.syrazo.nestle.entity

data class PayPreviewEntity(
    val createdTime: String, val finalTotal: String, val orderAutoCancel: Int, val orderTotal: String, val paymentList: List<Payment>
) {
    data class Payment(
        val details: List<Detail>,
        val icon: String,
        val id: String,
        val paymentName: String,
        val status: String
    )

    /**
     * One account entry inside a Payment's details list.
     */
    data class Detail(
        val accountName: String,
        val accountNumber: String,
        val bankName: String,
        val id: String
    )
}
