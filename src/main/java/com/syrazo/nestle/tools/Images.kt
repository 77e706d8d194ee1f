package com.syrazo.nestle.tools

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.zhusx.kotlin.dp
import java.security.MessageDigest

/**
 * What Glide loads for an image URL of the backend: the URL with a Referer header naming the
 * app's host. A blank URL gives null, so Glide shows the fallback instead of failing.
 */
fun String.refererUrl(): Any? =
    if (isBlank()) null
    else GlideUrl(this, LazyHeaders.Builder().addHeader("Referer", Constant.BASE_HOST).build())

@JvmName("refererUrlOf")
fun refererUrl(url: String): Any? = url.refererUrl()

/** Loads the image cropped, with 6dp corners and blurred (used for ID card photos). */
fun ImageView.loadRoundImageDoBlur(url: String?) {
    Glide.with(this).load(url?.refererUrl())
        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), BlurTransformation(), RoundedCorners(6.dp)))
            .placeholder(R.drawable.round_gray_4_bg)
            .error(R.drawable.round_gray_4_bg)
            .fallback(R.drawable.round_gray_4_bg))
        .into(this)
}

/**
 * Loads a freshly uploaded image cropped with 8dp corners, past Glide's caches, so a new upload
 * under an earlier URL shows the new picture, and redraws the view.
 */
fun ImageView.loadRoundImageDoInvalidate(url: String?) {
    Glide.with(this).load(url?.refererUrl())
        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp)))
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(R.drawable.round_gray_4_bg)
            .error(R.drawable.round_gray_4_bg))
        .into(this)
    invalidate()
}

/** A box blur on an eighth-size copy of the image, scaled back up. */
private class BlurTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = maxOf(1, toTransform.width / SCALE)
        val height = maxOf(1, toTransform.height / SCALE)
        val small = Bitmap.createScaledBitmap(toTransform, width, height, true)
        val pixels = IntArray(width * height)
        small.getPixels(pixels, 0, width, 0, 0, width, height)
        val blurred = IntArray(pixels.size)
        for (y in 0 until height) {
            for (x in 0 until width) {
                var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                for (dy in -RADIUS..RADIUS) {
                    for (dx in -RADIUS..RADIUS) {
                        val px = x + dx
                        val py = y + dy
                        if (px < 0 || py < 0 || px >= width || py >= height) continue
                        val c = pixels[py * width + px]
                        a += c ushr 24; r += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF
                        n++
                    }
                }
                blurred[y * width + x] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        out.setPixels(blurred, 0, width, 0, 0, width, height)
        return Bitmap.createScaledBitmap(out, toTransform.width, toTransform.height, true)
    }

    override fun equals(other: Any?) = other is BlurTransformation

    override fun hashCode() = ID.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
    }

    private companion object {
        const val ID = "com.syrazo.nestle.tools.BlurTransformation"
        const val SCALE = 8
        const val RADIUS = 2
    }
}
