package com.syrazo.nestle

import android.os.Looper
import backend.Backend
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in once and points the app at it, before the first request. */
fun startBackend() {
    Constant.BASE_HOST = Backend.start()
    Backend.reset()
}

/** Runs the main looper until [done] holds: requests answer on a background thread. */
fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Logs [userName] in at the backend stand-in and stores the answer as the app's user. */
fun loginAs(userName: String, password: String) {
    val conn = java.net.URL(Constant.BASE_HOST + "nestle-user/account/loginShop").openConnection() as java.net.HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true
    conn.setRequestProperty("Content-Type", "application/json")
    conn.outputStream.use { it.write("""{"userName":"$userName","password":"$password"}""".toByteArray()) }
    val body = conn.inputStream.bufferedReader().readText()
    val data = com.google.gson.JsonParser.parseString(body).asJsonObject.get("data")
    com.syrazo.nestle.manager.UserInfoManager.user =
        com.google.gson.Gson().fromJson(data, com.syrazo.nestle.entity.LoginEntity::class.java)
}

/** Measures and lays this view out now at a phone's width, so lists and pagers bind their rows. */
fun <T : android.view.View> T.laidOut(): T {
    val exactly = android.view.View.MeasureSpec.EXACTLY
    measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, exactly), android.view.View.MeasureSpec.makeMeasureSpec(4000, exactly))
    layout(0, 0, 1080, 4000)
    return this
}
