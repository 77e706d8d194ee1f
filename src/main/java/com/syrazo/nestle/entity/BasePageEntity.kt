package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * One page of a paged list.
 */
open class BasePageEntity<T>(
    var pageList: List<T>? = null,
    var pageCurrent: Int = 0,
    var pageSize: Int = 0,
    var total: Int = 0,
    var totalPage: Int = 0
) : Serializable
