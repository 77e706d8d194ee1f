/*
 * Gives Kotlin code a top-level call that returns AppApplication.app.
 */
package com.syrazo.nestle

fun getApp(): AppApplication = AppApplication.app
