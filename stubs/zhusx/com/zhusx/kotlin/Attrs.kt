// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.kotlin

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.zhusx.core.ZsxApplicationManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Values kept in SharedPreferences under the property's owner and name. */
private val prefs: SharedPreferences
    get() = ZsxApplicationManager.getApplication().getSharedPreferences("zsx_attr", Context.MODE_PRIVATE)

private fun key(thisRef: Any?, property: KProperty<*>) = (thisRef?.javaClass?.name ?: "") + "." + property.name

class BooleanAttr(private val default: Boolean = false) : ReadWriteProperty<Any?, Boolean> {
    override fun getValue(thisRef: Any?, property: KProperty<*>) = prefs.getBoolean(key(thisRef, property), default)
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) =
        prefs.edit().putBoolean(key(thisRef, property), value).apply()
}

class StringAttr : ReadWriteProperty<Any?, String?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): String? = prefs.getString(key(thisRef, property), null)
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) =
        prefs.edit().putString(key(thisRef, property), value).apply()
}

/** An object kept as JSON. */
class ObjectAttr<T>(private val type: Class<T>) : ReadWriteProperty<Any?, T?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? =
        prefs.getString(key(thisRef, property), null)?.let { Gson().fromJson(it, type) }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) =
        prefs.edit().putString(key(thisRef, property), value?.let { Gson().toJson(it) }).apply()
}
