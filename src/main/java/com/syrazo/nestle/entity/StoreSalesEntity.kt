/*
 * Holds a store's income, sales, withdrawal, member-count and stock-goods figures as one immutable
 * record, with every figure typed as a non-null String, so callers must parse values before doing
 * arithmetic.
 */
package com.syrazo.nestle.entity

/**
 * As a data class, equals, hashCode and copy cover all thirteen constructor fields.
 */
data class StoreSalesEntity(
    /**
     * 累计收益
     */
    val allIncome: String,
    /**
     *总零售销售额
     */
    val allSaleAmount: String,
    /**
     * 可提现金额
     */
    val canWithdrawAmount: String,
    /**
     * 今日新增门店注册会员
     */
    val dayMemberCount: String,
    val daySaleAmount: String,
    val stockGoodsAmount: String,
    val dayStockGoodsAmount: String,
    val monthStockGoodsAmount: String,
    val memberCount: String,
    val monthIncome: String,
    /**
     * 当月新增经销商会员数量
     */
    val monthMemberCount: String,
    val monthSaleAmount: String,
    /**
     * 未到账金额
     */
    val unIncomeAmount: String,
)
