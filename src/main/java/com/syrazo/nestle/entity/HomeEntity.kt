/*
 * Bundles a message list and two advert lists, banner and open, all of them nullable. BannerAdvert
 * also handles its own tap: clickAdvert walks the view's Context up to an Activity and shows the
 * dialog built by DialogUtils.getHomeNotify for that advert.
 */
package com.syrazo.nestle.entity

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import com.syrazo.nestle.tools.DialogUtils
import java.io.Serializable

data class HomeEntity(
    val messageList: List<Message>? = null,
    val bannerAdvertList: List<BannerAdvert>? = null,
    val openAdvertList: List<BannerAdvert>? = null
) : Serializable {

    data class Message(
        val id: String? = null,
        val title: String? = null
    ) : Serializable

    /**
     * One advert entry; openAdvertList uses this same type.
     */
    data class BannerAdvert(
        val id: String? = null,
        val adFrontCoverImage: String? = null,
        val isNotice: String? = null,
        /** HTML body. */
        val noticeContent: String? = null
    ) : Serializable {
        /** A tap shows the advert's notice (its HTML body) in the notice dialog; an advert without one opens nothing. */
        fun clickAdvert(v: View) {
            if (noticeContent.isNullOrBlank()) return
            var context = v.context
            // A view's context can be a ContextWrapper around the Activity, so baseContext is
            // followed until an Activity turns up or a non-wrapper ends the chain. If no Activity
            // is found, the safe cast yields null and no dialog is shown.
            while (context !is Activity && context is ContextWrapper) context = context.baseContext
            (context as? Activity)?.let { DialogUtils.getHomeNotify(it, this).show() }
        }
    }
}
