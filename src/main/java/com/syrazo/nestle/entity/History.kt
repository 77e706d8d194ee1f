package com.syrazo.nestle.entity

import java.io.Serializable

/** A search keyword saved with the time it was searched. */
data class History(
    val keyword: String = "",
    val currentDate: Long = 0
) : Serializable
