/*
 * A page of staff rows on BasePageEntity, each with an id, name and phone.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class StaffListEntity : BasePageEntity<StaffListEntity.Item>() {

    data class Item(
        val id: String? = null,
        val realName: String? = null,
        val phone: String? = null
    ) : Serializable
}
