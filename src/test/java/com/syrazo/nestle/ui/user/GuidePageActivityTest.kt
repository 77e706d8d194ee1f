package com.syrazo.nestle.ui.user

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuidePageActivityTest {

    /** The first-use guide (no screen opens it now): four pages; its button records that the guide was seen and goes to Login. */
    @Test
    fun guideEndsAtLogin() {
        val guide = Robolectric.buildActivity(GuidePageActivity::class.java).setup().get()
        assertEquals(4, guide.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        assertTrue(Constant.isFirstUse)
        guide.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertFalse(Constant.isFirstUse)
        assertEquals(LoginActivity::class.java.name, shadowOf(guide).nextStartedActivity.component?.className)
        assertTrue(guide.isFinishing)
    }
}
