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

fun android.app.Activity.textOf(id: Int) = findViewById<android.widget.TextView>(id).text.toString()

fun android.app.Activity.tap(id: Int) = findViewById<android.view.View>(id).performClick()

/** Taps the view [id] inside this row or dialog. */
fun android.view.View.tap(id: Int) = findViewById<android.view.View>(id).performClick()

/** The texts of the shown TextViews under this view, in layout order. */
fun android.view.View.texts(): List<String> = when {
    visibility != android.view.View.VISIBLE -> emptyList()
    this is android.widget.TextView -> listOf(text.toString())
    this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The row of this list that shows [text]. */
fun androidx.recyclerview.widget.RecyclerView.row(text: String): android.view.View =
    (0 until childCount).map { getChildAt(it) }.first { row -> row.texts().any { it.contains(text) } }

/** Puts the seeded store where the app caches it after StoreInfo. */
fun useSeededStore() {
    val gson = com.google.gson.Gson()
    com.syrazo.nestle.manager.UserInfoManager.store = gson.fromJson(gson.toJson(Backend.collection("storeInfo")[0]),
        com.syrazo.nestle.entity.StoreInfoEntity::class.java)
}

/** Writes a small PNG into the device's Pictures folder and picks it in the gallery that [from] has just opened. */
fun pickPicture(from: android.app.Activity) {
    val dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES)
    dir.mkdirs()
    javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png",
        java.io.File(dir, "picked.png"))
    org.robolectric.Robolectric.buildActivity(com.luck.picture.lib.basic.PickImageActivity::class.java,
        shadowOf(from).nextStartedActivity).setup().get().listView.performItemClick(null, 0, 0)
}

/** Starts [A] under Robolectric with [intent], as the screen that opens it would. */
inline fun <reified A : android.app.Activity> start(intent: android.content.Intent = android.content.Intent()): A =
    org.robolectric.Robolectric.buildActivity(A::class.java, intent).setup().get()

/** The list [id] on this screen. */
fun android.app.Activity.list(id: Int = R.id.recyclerView): androidx.recyclerview.widget.RecyclerView = findViewById(id)

/** The body of the last request the backend stand-in received on a path ending in [path]. */
fun sent(path: String) = Backend.requests().last { it.path.endsWith(path) }.body

fun toast(): String? = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
