package com.syrazo.nestle

import android.os.Looper
import backend.Backend
import org.robolectric.Shadows.shadowOf

/** The app's background work not yet done: each request runs, and posts its answer, in one such action. */
private val inFlight = java.util.concurrent.atomic.AtomicInteger()

/** Starts the backend stand-in once and points the app at it, before the first request; counts requests in flight. */
fun startBackend() {
    Constant.BASE_HOST = Backend.start()
    Backend.reset()
    rx.plugins.RxJavaHooks.setOnScheduleAction { action ->
        inFlight.incrementAndGet()
        rx.functions.Action0 { try { action.call() } finally { inFlight.decrementAndGet() } }
    }
}

/** Waits until every request is answered and its answer handled, so that none arrives after the test. */
fun waitForAnswers() = waitFor { inFlight.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle }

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
fun <T : android.view.View> T.laidOut(height: Int = 4000): T {
    val exactly = android.view.View.MeasureSpec.EXACTLY
    measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, exactly), android.view.View.MeasureSpec.makeMeasureSpec(height, exactly))
    layout(0, 0, 1080, height)
    return this
}

/** Runs the main looper for [ms] of its own clock: delayed posts, animations and frames. */
fun settle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

fun android.app.Activity.textOf(id: Int) = findViewById<android.widget.TextView>(id).text.toString()

fun android.app.Activity.tap(id: Int) = findViewById<android.view.View>(id).performClick()

/** Lays [list] out as a frame would and answers its row views. */
fun rows(list: androidx.recyclerview.widget.RecyclerView): List<android.view.View> =
    list.laidOut(1920).let { (0 until it.childCount).map(it::getChildAt) }

/** The rows that the wheels [ids] of the latest dialog show in their middle. */
fun wheels(vararg ids: Int): List<String> = ids.map { id ->
    org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<androidx.recyclerview.widget.RecyclerView>(id).let { w ->
        texts((0 until w.childCount).map(w::getChildAt).minByOrNull { Math.abs(it.top + it.bottom - w.height) }!!).joinToString("")
    }
}

/** The texts shown in [view] and its descendants. */
fun texts(view: android.view.View): List<String> = when (view) {
    is android.widget.TextView -> listOf(view.text.toString())
    is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Taps the view [id] inside this row or dialog. */
fun android.view.View.tap(id: Int) = findViewById<android.view.View>(id).performClick()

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
    javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", pictureFile())
    pickSaved(from)
}

private fun pictureFile() = java.io.File(
    android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).apply { mkdirs() }, "picked.png")

private fun pickSaved(from: android.app.Activity) =
    org.robolectric.Robolectric.buildActivity(com.luck.picture.lib.basic.PickImageActivity::class.java,
        shadowOf(from).nextStartedActivity).setup().get().listView.performItemClick(null, 0, 0)

/**
 * Answers the ScanQrcodeActivity that [from] started for a result: a QR picture of [text], made by zxing's encoder,
 * is picked from the Pictures folder (the camera gives no frames). Needs GraphicsMode NATIVE.
 */
fun scanQr(from: android.app.Activity, text: String) {
    val started = shadowOf(from).nextStartedActivityForResult
    shadowOf(from).nextStartedActivity // the same start, off the plain list too
    val bits = com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240)
    val image = android.graphics.Bitmap.createBitmap(240, 240, android.graphics.Bitmap.Config.ARGB_8888)
    for (x in 0 until 240) for (y in 0 until 240) image.setPixel(x, y, if (bits[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    shadowOf(from.application).grantPermissions(android.Manifest.permission.CAMERA)
    val scanner = org.robolectric.Robolectric.buildActivity(com.syrazo.nestle.ui.common.ScanQrcodeActivity::class.java, started.intent).setup().get()
    scanner.findViewById<android.view.View>(R.id.iv_select).performClick()
    pickPicture(scanner, image)
    waitFor { scanner.isFinishing }
    shadowOf(from).receiveResult(started.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
}

/** Saves [image] as the only picture in the Pictures folder and picks it in the gallery that [from] opened. */
fun pickPicture(from: android.app.Activity, image: android.graphics.Bitmap) {
    java.io.FileOutputStream(pictureFile()).use { image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    pickSaved(from)
}

/** The texts of the shown TextViews under this view, in layout order. */
@JvmName("shownTexts")
fun android.view.View.texts(): List<String> = when {
    visibility != android.view.View.VISIBLE -> emptyList()
    this is android.widget.TextView -> listOf(text.toString())
    this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** Waits until [from] starts [cls], then starts that screen under Robolectric with the intent it was given. */
fun <T : android.app.Activity> opened(from: android.app.Activity, cls: Class<T>): T {
    waitFor { shadowOf(from).peekNextStartedActivity()?.component?.className == cls.name }
    return org.robolectric.Robolectric.buildActivity(cls, shadowOf(from).nextStartedActivity).setup().get()
}
/** Starts [A] under Robolectric with [intent], as the screen that opens it would. */
inline fun <reified A : android.app.Activity> start(intent: android.content.Intent = android.content.Intent()): A =
    org.robolectric.Robolectric.buildActivity(A::class.java, intent).setup().get()

/** The checkout screen for [lines] (JSON, as the cart passes them) once previewed with the first carrier. */
fun confirm(lines: String) = start<com.syrazo.nestle.ui.order.OrderConfirmActivity>(android.content.Intent().putExtra("SFSAFAFS", lines)).also {
    waitFor { Backend.requests().count { it.path.endsWith("mall/preview") } == 2 }
}

/** Submits the order; answers the code of the order that payment opened for. */
fun submit(confirm: com.syrazo.nestle.ui.order.OrderConfirmActivity): String {
    confirm.tap(R.id.tv_submit)
    waitFor { confirm.isFinishing }
    val next = shadowOf(confirm).nextStartedActivity
    org.junit.Assert.assertEquals(com.syrazo.nestle.ui.order.OrderPayActivity::class.java.name, next.component!!.className)
    return next.getStringExtra("JASJFSALFJSA")!!
}

/** The stand-in's record of the store's order [code]. */
fun order(code: String) = Backend.collection("appOrders").single { it["orderCode"] == code }

/** The list [id] on this screen. */
fun android.app.Activity.list(id: Int = R.id.recyclerView): androidx.recyclerview.widget.RecyclerView = findViewById(id)

/** The body of the last request the backend stand-in received on a path ending in [path]. */
fun sent(path: String) = Backend.requests().last { it.path.endsWith(path) }.body

fun toast(): String? = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
