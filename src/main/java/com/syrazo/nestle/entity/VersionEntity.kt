package com.syrazo.nestle.entity

import java.io.Serializable

data class VersionEntity(
    val isNeedUpdate: Boolean = false,
    val isForceUpdate: Boolean = false,
    /** true: url is an APK to download and install; false: a page to open. */
    val isApk: Boolean = false,
    val appVersion: String? = null,
    val description: String = "",
    val url: String? = null
) : Serializable {

    fun getVersion() = appVersion

    fun getRemark() = description

    fun getFileUrl() = url
}
