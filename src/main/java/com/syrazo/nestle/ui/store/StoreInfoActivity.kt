/*
 * Shows the merchant registration details held in UserInfoManager.store.registerInfo: the contact
 * name, a masked phone and ID number, and the licence, ID card and shop photos. onCreate inflates
 * the layout and fills it once. Nothing here fetches data, so the screen shows whatever store
 * object was cached before it opened. onClick either opens a tapped photo in PhotoViewActivity or
 * flips one of two eye toggles, which switch the phone or ID number between full and masked text.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.tools.loadRoundImageDoBlur
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.zhusx.core.utils._Strings
import com.zhusx.core.widget.view._ImageView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.nullOrEmptyHint

/**
 *  [商户入驻的信息认证]
 */
class StoreInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_info)
        initView()
    }

    /**
     * All of the binding, click listeners included, sits inside the registerInfo let block. When
     * store or registerInfo is null, the views keep their layout defaults and no taps are handled.
     */
    private fun initView() {
        UserInfoManager.store?.registerInfo?.let {
            findViewById<TextView>(R.id.tv_name).text = it.contacts
            findViewById<TextView>(R.id.tv_phone).apply {
                // The phone text is registerInfo.userName passed through nullOrEmptyHint with the
                // store's userName, then through _Strings.hideMiddleText(s, 3, 4). If that chain
                // yields null, the field is left blank.
                text = it.userName.nullOrEmptyHint(UserInfoManager.store?.userName)
                    ?.let { s -> _Strings.hideMiddleText(s, 3, 4) } ?: ""
            }
            findViewById<TextView>(R.id.tv_identity).apply {
                // IDs of 7 characters or fewer become five asterisks, because keeping 3 leading
                // and 4 trailing characters would show all of them. Longer IDs keep those ends
                // around twelve asterisks, so "ABCDEFGHIJ" becomes "ABC************GHIJ". A null
                // ID gives an empty string.
                text = it.idCardNumber?.let { id ->
                    if (id.length <= 7) "*****" else id.subSequence(0, 3).toString() + "************" +
                            id.subSequence(id.length - 4, id.length)
                } ?: ""
            }
            // The licence and both shop photos load through Glide from the refererUrl form of the
            // path, with 6 dp rounded corners. A null path passes null to load.
            findViewById<ImageView>(R.id.iv_business).let { iv ->
                Glide.with(iv).load(it.shopLicenseImg?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(dp(6))))
                    .into(iv)
            }
            findViewById<ImageView>(R.id.iv_front).let { iv ->
                iv.loadRoundImageDoBlur(it.idCardFrontImage)
            }
            findViewById<ImageView>(R.id.iv_back).let { iv ->
                iv.loadRoundImageDoBlur(it.idCardBackImage)
            }
            findViewById<ImageView>(R.id.iv_storeFront).let { iv ->
                Glide.with(iv).load(it.shopHeaderImg?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(dp(6))))
                    .into(iv)
            }
            findViewById<ImageView>(R.id.iv_storeBack).let { iv ->
                Glide.with(iv).load(it.shopInsideImg?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(dp(6))))
                    .into(iv)
            }

            findViewById<ImageView>(R.id.iv_business).setOnClickListener(this)
            findViewById<ImageView>(R.id.iv_storeFront).setOnClickListener(this)
            findViewById<ImageView>(R.id.iv_storeBack).setOnClickListener(this)
            findViewById<_ImageView>(R.id.iv_show).setOnClickListener(this)
            findViewById<_ImageView>(R.id.iv_show2).setOnClickListener(this)
        }
    }

    /**
     * Photo taps read registerInfo again at click time. They start PhotoViewActivity with a
     * single-item list under the same extra key, and a null image path still goes into that list.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_business -> {
                UserInfoManager.store?.registerInfo?.let {
                    Intents.internalStartActivity(this, PhotoViewActivity::class.java, "SFSAFAFS" to mutableListOf(it.shopLicenseImg))
                }
            }
            R.id.iv_front -> {
                UserInfoManager.store?.registerInfo?.let {
                    Intents.internalStartActivity(this, PhotoViewActivity::class.java, "SFSAFAFS" to mutableListOf(it.idCardFrontImage))
                }
            }
            R.id.iv_back -> {
                UserInfoManager.store?.registerInfo?.let {
                    Intents.internalStartActivity(this, PhotoViewActivity::class.java, "SFSAFAFS" to mutableListOf(it.idCardBackImage))
                }
            }
            R.id.iv_storeFront -> {
                UserInfoManager.store?.registerInfo?.let {
                    Intents.internalStartActivity(this, PhotoViewActivity::class.java, "SFSAFAFS" to mutableListOf(it.shopHeaderImg))
                }
            }
            R.id.iv_storeBack -> {
                UserInfoManager.store?.registerInfo?.let {
                    Intents.internalStartActivity(this, PhotoViewActivity::class.java, "SFSAFAFS" to mutableListOf(it.shopInsideImg))
                }
            }
            R.id.iv_show -> {
                findViewById<_ImageView>(R.id.iv_show).apply {
                    // The toggle's selected state is flipped before it is read. Selected therefore
                    // means the full value is shown, and unselected restores the masked form used
                    // in initView.
                    isSelected = !isSelected
                }
                UserInfoManager.store?.registerInfo?.let {
                    if (findViewById<_ImageView>(R.id.iv_show).isSelected) {
                        // The unmasked text is the same nullOrEmptyHint result without
                        // hideMiddleText. A null result sets null text, which the TextView shows
                        // as empty.
                        findViewById<TextView>(R.id.tv_phone).text = it.userName.nullOrEmptyHint(UserInfoManager.store?.userName)
                    } else {
                        findViewById<TextView>(R.id.tv_phone).apply {
                            text = it.userName.nullOrEmptyHint(UserInfoManager.store?.userName)
                                ?.let { s -> _Strings.hideMiddleText(s, 3, 4) } ?: ""
                        }
                    }
                }
            }
            R.id.iv_show2 -> {
                findViewById<_ImageView>(R.id.iv_show2).apply {
                    isSelected = !isSelected
                }
                UserInfoManager.store?.registerInfo?.let {
                    if (findViewById<_ImageView>(R.id.iv_show2).isSelected) {
                        findViewById<TextView>(R.id.tv_identity).text = it.idCardNumber
                    } else {
                        // This repeats the masking rule from initView, so any change to the
                        // masking has to be made in both places to keep the two states consistent.
                        findViewById<TextView>(R.id.tv_identity).apply {
                            text = it.idCardNumber?.let { id ->
                                if (id.length <= 7) "*****" else id.subSequence(0, 3).toString() + "************" +
                                        id.subSequence(id.length - 4, id.length)
                            } ?: ""
                        }
                    }
                }
            }
        }
    }
}
