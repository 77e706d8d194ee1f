/*
 * Exercises the store help menu under Robolectric, logged in against the local backend before each
 * test. The questionnaire test answers both questions, then checks the option ids sent and the
 * score and advice shown. The height test picks a sex, today's date on the wheels and heights
 * typed on a keypad, and reads each verdict. The last test turns the wheels to a day February
 * lacks and checks the birthday is pulled back into February.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.syrazo.nestle.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StoreHelpTest {
    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
    }

    /** Every question gets an answer before the questionnaire can go; the result shows the chosen options' score and its advice. */
    @Test
    fun answersTheQuestionnaire() {
        val menu = Robolectric.buildActivity(StoreHelpActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.tv_help).performClick()
        val form = opened(menu, StoreHelpDetailActivity::class.java)
        val questions = form.findViewById<RecyclerView>(R.id.recyclerView)
        // The form holds two questions, and the test waits until both rows are laid out.
        waitFor { questions.childCount == 2 }
        val confirm = form.findViewById<TextView>(R.id.tv_confirm)
        // Question i takes its option at index i, so the first question gets its first option and
        // the second its second. Confirm stays disabled until the last one is answered.
        for (i in 0..1) {
            assertFalse(confirm.isEnabled)
            questions.getChildAt(i).findViewById<RecyclerView>(R.id.recyclerView).getChildAt(i).performClick()
        }
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        val result = opened(form, StoreHelpResultActivity::class.java)
        val sent = Backend.requests().last { it.path.endsWith("help/submit") }.body["detailsList"] as List<*>
        // Only the chosen options go out, in question order.
        assertEquals(listOf("O1", "O4"), sent.map { (it as Map<*, *>)["id"] })
        // The score and advice come back for those two options, O1 and O4.
        assertEquals("5", result.findViewById<TextView>(R.id.tv_score).text.toString())
        assertEquals("宝宝状态一般，请多加关注", result.findViewById<TextView>(R.id.tv_result).text.toString())
        result.findViewById<View>(R.id.tv_confirm).performClick()
        // The result screen's confirm ends it with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(result).resultCode)
    }

    /** A girl born today is evaluated against the reference heights: 75 cm is above them, 50 cm within. */
    @Test
    fun checksABabysHeight() {
        val menu = Robolectric.buildActivity(StoreHelpActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.tv_baby).performClick()
        val check = opened(menu, BabyCheckActivity::class.java)
        check.findViewById<View>(R.id.tv_girl).performClick()
        check.findViewById<View>(R.id.tv_birthday).performClick()
        settle() // the wheels are laid out and stop on today
        val now = java.time.LocalDate.now()
        assertEquals(listOf("${now.year}年", "${now.monthValue}月", "${now.dayOfMonth}日"), wheels(R.id.rv_year, R.id.rv_month, R.id.rv_day))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        check.findViewById<View>(R.id.tv_height).performClick()
        val keypad = ShadowDialog.getLatestDialog()
        // Keys 7 then 5 then confirm give 75, shown with one decimal and the cm unit.
        for (key in listOf(R.id.tv_7, R.id.tv_5, R.id.tv_confirm)) keypad.findViewById<View>(key).performClick()
        assertEquals("75.0cm", check.findViewById<TextView>(R.id.tv_height).text.toString())
        check.findViewById<View>(R.id.tv_confirm).performClick()
        val result = opened(check, BabyCheckResultActivity::class.java)
        val sent = Backend.requests().last().body
        // The request carries today's date as yyyy-MM-dd and sex 0 for the girl picked.
        assertEquals(listOf(SimpleDateFormat("yyyy-MM-dd").format(Date()), "0"), listOf(sent["birthDate"], sent["sex"]))
        assertEquals("75.0", result.findViewById<TextView>(R.id.tv_height).text.toString())
        assertEquals("宝宝身高高于同龄平均水平", result.findViewById<TextView>(R.id.tv_result).text.toString())
        // The same check screen is reused: 50 replaces 75 and a second result screen opens.
        check.findViewById<View>(R.id.tv_height).performClick()
        for (key in listOf(R.id.tv_5, R.id.tv_0, R.id.tv_confirm)) ShadowDialog.getLatestDialog().findViewById<View>(key).performClick()
        check.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("宝宝身高处于同龄正常范围", opened(check, BabyCheckResultActivity::class.java).findViewById<TextView>(R.id.tv_result).text.toString())
    }

    /** The 31st picked in January of last year, then February: the birthday is February's last day. */
    @Test
    fun birthdayDayStaysInThePickedMonth() {
        val check = Robolectric.buildActivity(BabyCheckActivity::class.java).setup().get()
        check.findViewById<View>(R.id.tv_birthday).performClick()
        settle()
        // Positions are wheel indexes: month 0 is January, day 30 the 31st and month 1 February.
        // The assertion expects year index 6 to be last year. Each scroll is settled before the
        // next, so every wheel stops where asked.
        for ((wheel, position) in listOf(R.id.rv_year to 6, R.id.rv_month to 0, R.id.rv_day to 30, R.id.rv_month to 1)) {
            ShadowDialog.getLatestDialog().findViewById<RecyclerView>(wheel).smoothScrollToPosition(position)
            settle()
        }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        val year = java.time.LocalDate.now().year - 1
        // Moving to February after picking the 31st pulls the day back to February's length, 28 or
        // 29 by year, as YearMonth gives it.
        assertEquals("$year-02-${java.time.YearMonth.of(year, 2).lengthOfMonth()}", check.findViewById<TextView>(R.id.tv_birthday).text.toString())
    }
}
