package com.syrazo.nestle

fun get_app(): AppApplication = AppApplication.app
