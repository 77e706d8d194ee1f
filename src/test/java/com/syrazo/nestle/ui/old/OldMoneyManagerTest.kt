package com.syrazo.nestle.ui.old

import android.view.View
import android.widget.TextView
import backend.Backend
import com.syrazo.nestle.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Nothing in the app opens this screen: it is started as the host would (it reads no extras). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp") // tall enough to lay out the list rows under the balances
class OldMoneyManagerTest {
    /** The old balances, the pending earnings and the withdrawal history are shown; a withdrawal is requested. */
    @Test
    fun showsOldEarningsAndRequestsAWithdrawal() {
        startBackend()
        loginAs("13800000001", "123456")
        val screen = Robolectric.buildActivity(OldMoneyManagerActivity::class.java).setup()
        val money = screen.get()
        waitFor { money.findViewById<TextView>(R.id.tv_amount).text.toString() == "50.00" }
        waitFor { "订单编号：O2019010100001" in money.orderFragment.requireView().texts() }
        money.findViewById<View>(R.id.tv_history).performClick()
        waitFor { "提现编号：P2019020100001" in money.historyFragment.requireView().texts() }
        money.findViewById<View>(R.id.tv_withdraw).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "成功" }
        assertEquals(1, Backend.requests().count { it.path.endsWith("oldsys/withdraw_apply") })
        waitFor { Backend.requests().count { it.path.endsWith("oldsys/account_info") } == 2 }
        val again = screen.recreate().get() // turned: the screen's pages are the ones shown
        again.findViewById<View>(R.id.tv_history).performClick()
        waitFor { "提现编号：P2019020100001" in again.historyFragment.requireView().texts() }
    }
}
