/*
 * loadUrlImage records the url before anything else, so imageUrl always reflects the last call. A
 * null or blank url clears the picture; any other url is loaded through Glide in its refererUrl
 * form, center-cropped.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.tools.refererUrl

/** An uploaded picture: shows the image at [imageUrl], which the form then submits. */
class UploadImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    var imageUrl: String? = null
        private set

    fun loadUrlImage(url: String?) {
        // It is stored before the blank check, so a blank url is kept as given.
        imageUrl = url
        if (url.isNullOrBlank()) {
            setImageDrawable(null)
        } else {
            Glide.with(this).load(url.refererUrl()).apply(RequestOptions.bitmapTransform(CenterCrop())).into(this)
        }
    }
}
