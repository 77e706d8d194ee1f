package com.syrazo.nestle.entity

import java.io.Serializable

/** One page of a paged list: its rows in pageList plus the page counters. */
open class BasePageEntity<T>(
    val pageList: List<T>? = null,
    val pageCurrent: Int = 0,
    val pageSize: Int = 0,
    val total: Int = 0,
    val totalPage: Int = 0
) : Serializable
