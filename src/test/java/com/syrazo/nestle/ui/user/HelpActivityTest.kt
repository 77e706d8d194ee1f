/*
 * Checks the help screen's hotline and how LoadData answers errors, under Robolectric, with the
 * backend started and the owner 13800000001 logged in before each test. The hotline test reads the
 * number from the view, from UserInfoManager.serviceTel and from the dial intent the tap starts.
 * The two error tests call LoadData directly, with the help activity as its host and a plain
 * SimpleRequestListener, and start the request with _refreshData. They then watch
 * UserInfoManager.user or the latest toast. tearDown lets pending answers finish so none reaches
 * the next test.
 */
package com.syrazo.nestle.ui.user

import android.content.Intent
import backend.Backend
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.waitFor
import com.syrazo.nestle.waitForAnswers
import kotlinx.android.synthetic.main.activity_help.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import com.syrazo.nestle.entity.AccountInfoEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {
    @After
    fun tearDown() = waitForAnswers()

    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
    }

    /** The hotline from SystemConfig is shown and cached, and a tap dials it. */
    @Test
    fun showsCachesAndDialsTheHotline() {
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        waitFor { activity.tv_phone.text.toString() == "400-820-0000" }
        // The number must also be stored in UserInfoManager, not only shown.
        assertEquals("400-820-0000", UserInfoManager.serviceTel)

        activity.tv_phone.performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The tap opens the dialer with the number filled in rather than placing the call.
        assertEquals("tel:400-820-0000", dial.dataString)
    }

    /** A 401 answer to a request made from an Activity logs the stored user out. */
    @Test
    fun expiredSessionLogsOut() {
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // copy changes only the token, so the rest of the stored user is kept while the backend
        // rejects the session.
        UserInfoManager.user = UserInfoManager.user!!.copy(token = "expired")
        LoadData<StoreInfoEntity>(Api.StoreInfo, activity).apply {
            _setOnLoadingListener(SimpleRequestListener())
        }._refreshData()
        waitFor { UserInfoManager.user == null }
    }

    /** Any other error answer shows its message, and keeps the user. */
    @Test
    fun otherErrorsShowTheirMessage() {
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        LoadData<AccountInfoEntity>(Api.AccountInfo, activity).apply {
            _setOnLoadingListener(SimpleRequestListener())
        }._refreshData("id" to "none")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("记录不存在", ShadowToast.getTextOfLatestToast())
        // An ordinary error does not clear the session.
        assertNotNull(UserInfoManager.user)
    }
}
