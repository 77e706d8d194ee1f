package com.syrazo.nestle.entity

import android.app.Activity
import java.io.Serializable

/** A grid entry: label, drawable id and the screen it opens (null: not available yet). */
data class ItemClass(
    val id: Int = 0,
    val name: String = "",
    val res: Int = 0,
    val clazz: Class<out Activity>? = null
) : Serializable
