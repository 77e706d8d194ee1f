/*
 * Holds a paged coupon list, where BasePageEntity supplies the paging and the nested Item is the
 * element type.
 */
package com.syrazo.nestle.entity

/**
 * 优惠券列表
 */
class CouponListEntity : BasePageEntity<CouponListEntity.Item>() {


    /**
     * All fields, including times and money amounts, are Strings.
     */
    data class Item(
        val actEndTime: String,
        val actStartTime: String,
        val couponId: String,
        val couponName: String,
        val couponRemarks: String,
        val couponType: String,
        val discountMoney: String,
        val isUse: String,
        val ownId: String,
        val useEndTime: String,
        val useStartTime: String,
        val userTimeType: String,
        val useTimeDays: String
    )
}
