/*
 * A page of employee rows: BasePageEntity supplies the list and page counters, and Item describes
 * each row.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class EmployeeListEntity : BasePageEntity<EmployeeListEntity.Item>() {

    data class Item(
        val id: String? = null,
        val memberImage: String? = null,
        val nickName: String? = null,
        val phone: String? = null,
        val createTime: String? = null
    ) : Serializable
}
