package com.syrazo.nestle.entity

import android.view.View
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

    data class BannerAdvert(
        val id: String? = null,
        val adFrontCoverImage: String? = null,
        val isNotice: String? = null,
        /** HTML body. */
        val noticeContent: String? = null
    ) : Serializable {
        /** No caller names the advert's target, so a tap opens nothing. */
        fun clickAdvert(v: View) {
        }
    }
}
