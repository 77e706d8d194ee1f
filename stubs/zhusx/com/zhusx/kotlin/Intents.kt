// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Starts the app's own screens with extras given as key to value pairs, either as a vararg or as
 * an array. Each value goes in under the type it has; a list of strings becomes a string ArrayList.
 */
object Intents {

    fun internalStartActivity(activity: Activity, cls: Class<out Activity>, vararg params: Pair<String, Any?>) =
        activity.startActivity(createIntent(activity, cls, params))

    @JvmName("internalStartActivityWithArray")
    fun internalStartActivity(activity: Activity, cls: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        activity.startActivity(createIntent(activity, cls, params))

    fun internalStartActivity(fragment: Fragment, cls: Class<out Activity>, vararg params: Pair<String, Any?>) =
        fragment.startActivity(createIntent(fragment.requireContext(), cls, params))

    @JvmName("internalStartActivityWithArray")
    fun internalStartActivity(fragment: Fragment, cls: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        fragment.startActivity(createIntent(fragment.requireContext(), cls, params))

    fun internalStartActivityForResult(activity: Activity, cls: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) =
        activity.startActivityForResult(createIntent(activity, cls, params), requestCode)

    @JvmName("internalStartActivityForResultWithArray")
    fun internalStartActivityForResult(activity: Activity, cls: Class<out Activity>, requestCode: Int, params: Array<out Pair<String, Any?>>) =
        activity.startActivityForResult(createIntent(activity, cls, params), requestCode)

    @Suppress("DEPRECATION")
    fun internalStartActivityForResult(fragment: Fragment, cls: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) =
        fragment.startActivityForResult(createIntent(fragment.requireContext(), cls, params), requestCode)

    @Suppress("DEPRECATION")
    @JvmName("internalStartActivityForResultWithArray")
    fun internalStartActivityForResult(fragment: Fragment, cls: Class<out Activity>, requestCode: Int, params: Array<out Pair<String, Any?>>) =
        fragment.startActivityForResult(createIntent(fragment.requireContext(), cls, params), requestCode)

    private fun createIntent(context: Context, cls: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(context, cls)
        for ((key, value) in params) {
            when (value) {
                null -> intent.putExtra(key, null as String?)
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is List<*> ->
                    if (value.all { it == null || it is String }) {
                        intent.putStringArrayListExtra(key, ArrayList(value.map { it as String? }))
                    } else {
                        intent.putExtra(key, ArrayList(value))
                    }
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("extra $key: a ${value.javaClass.name} cannot go into an Intent")
            }
        }
        return intent
    }
}

fun Activity.internalStartActivity(cls: Class<out Activity>, vararg params: Pair<String, Any?>) =
    Intents.internalStartActivity(this, cls, *params)

fun Activity.internalStartActivityForResult(cls: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) =
    Intents.internalStartActivityForResult(this, cls, requestCode, *params)

inline fun <reified T : Activity> Activity.startActivity(vararg params: Pair<String, Any?>) =
    Intents.internalStartActivity(this, T::class.java, *params)

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    Intents.internalStartActivity(this, T::class.java, *params)

inline fun <reified T : Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    Intents.internalStartActivityForResult(this, T::class.java, requestCode, *params)
