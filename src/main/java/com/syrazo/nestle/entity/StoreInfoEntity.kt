/*
 * Describes a shop: its name, logo, level and type, its employee, bank type, three-level area and
 * address, plus the full registration in registerInfo. shopName and employeeName default to empty
 * strings rather than null.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class StoreInfoEntity(
    val id: String? = null,
    val shopName: String = "",
    val shopLogo: String? = null,
    val levelName: String? = null,
    val shopType: String? = null,
    val userName: String? = null,
    val employeeId: String? = null,
    val employeeName: String = "",
    val bankType: String? = null,
    val bankTypeName: String? = null,
    val areaCode1: String? = null,
    val areaCode2: String? = null,
    val areaCode3: String? = null,
    val areaName1: String? = null,
    val areaName2: String? = null,
    val areaName3: String? = null,
    val address: String? = null,
    val registerInfo: RegisterInfoEntity? = null
) : Serializable
