/*
 * Carries the URL of an uploaded file, which may be null.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class UploadEntity(
    val fileUrl: String? = null
) : Serializable
