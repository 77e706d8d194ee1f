/*
 * Holds an order preview as immutable values. Every scalar field is a String, including totals,
 * fees and flags, so any arithmetic or comparison needs the caller to parse it first. The nested
 * types group the delivery address, each line item and each courier choice, and coupons reuse
 * GoodsInfoEntity.CouponItem.
 */
package com.syrazo.nestle.entity

data class OrderPreviewEntity(
    val address: Address,
    val areaCode1: String,
    val canSelectExpress: String,
    val couponList: List<GoodsInfoEntity.CouponItem>,
    val discountCoupon: String,
    val discountLivestream: String,
    val discountTotal: String,
    val errorMsg: String,
    val expressList: List<Express>,
    val finalTotal: String,
    val goodsList: List<Goods>,
    val orderSource: String,
    val orderTotal: String,
    val regionalManager: String,
    val shopId: String,
    val shopName: String,
    val subTotal: String,
    val terminalCode: String,
    val transFee: String
) {
    /**
     * Delivery address with three area-code levels and identity-card fields. isDefault and
     * isRealName are also strings rather than booleans.
     */
    data class Address(
        val address: String,
        val areaCode1: String,
        val areaCode2: String,
        val areaCode3: String,
        val areaNames: String,
        val contact: String,
        val id: String,
        val idCardBackImage: String,
        val idCardFrontImage: String,
        val idCardNumber: String,
        val isDefault: String,
        val isRealName: String,
        val memberId: String,
        val phone: String
    )

    /**
     * One line item. Counts, limits, step, weight, prices and fees are all strings, so any numeric
     * check or sum must convert them first.
     */
    data class Goods(
        val attrNames: String,
        val brandId: String,
        val brandName: String,
        val buyCount: String,
        val buyCountLimit: String,
        val buyCountLower: String,
        val buyCountStep: String,
        val categoryIds: String,
        val categoryNames: String,
        val discountCoupon: String,
        val discountLivestream: String,
        val errorMsg: String,
        val freightTemplateId: String,
        val freightTemplateType: String,
        val goodsId: String,
        val goodsImages: String,
        val goodsName: String,
        val grossWeight: String,
        val inventoryId: String,
        val price: String,
        val priceOriginal: String,
        val quantity: String,
        val quotaId: String,
        val shipperType: String,
        val shoppingCartId: String,
        val skuBatchId: String,
        val skuId: String,
        val spuId: String,
        val taxes: String,
        val termOfValidity: String,
        val thirdGoodsCode: String,
        val transFee: String,
        val warehouseId: String,
        val wrBatchId: String,
        val wrBatchSn: String,
        val wrGoodsCode: String,
        val wscode: String
    )

    data class Express(
        val expressCode: String,
        val expressName: String
    ){
        // Returns only expressName, so a string template or any other toString-based display shows
        // the name and not the code. Data-class equality still compares both fields.
        override fun toString(): String {
            return expressName
        }
    }
}
