/*
 * Paged address list whose element type is the nested Item.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class AddressListEntity: BasePageEntity<AddressListEntity.Item>() {

    /**
     * Serializable address where isDefault is the only mutable field and areaNames the only
     * nullable one.
     */
    data class Item(
        val address: String,
        val areaCode1: String,
        val areaCode2: String,
        val areaCode3: String,
        val areaName1: String,
        val areaName2: String,
        val areaNames: String?,
        val areaName3: String,
        val contact: String,
        val id: String,
        var isDefault: Int,
        val phone: String,
        val shopId: String
    ): Serializable

}
