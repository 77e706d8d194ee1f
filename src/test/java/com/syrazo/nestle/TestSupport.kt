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
