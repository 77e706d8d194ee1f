/*
 * Shows a full-screen splash layout, then after a one-second delay sends the user to either the
 * main screen or the login screen and finishes itself. The choice depends on the login state,
 * whether the account is a store main account, and the user's status. onActivityResult runs the
 * same routing again.
 */
package com.syrazo.nestle.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.ui.user.LoginActivity
import com.zhusx.kotlin.Intents

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_splash)
        openApp()
    }

    private fun openApp() {
        // Posting on the image view runs enterIntoApp on the main thread 1000 ms later, so the
        // splash layout is visible for about a second first.
        findViewById<ImageView>(R.id.iv_image).postDelayed({enterIntoApp()},1000)
    }


    /**
     * Logged-out users go to login, and so do store main accounts whose status is not "1". Every
     * other logged-in user goes to MainActivity.
     */
    private fun enterIntoApp() {
        if (UserInfoManager.isLogin()) {
            if (UserInfoManager.isStoreMainAccount()) {
                val user = UserInfoManager.user
                // Status is compared as the string "1". A null user or any other value, such as
                // "0", falls through to the login screen.
                if (user?.status == "1")
                    Intents.internalStartActivity(this, MainActivity::class.java)
                else
                    Intents.internalStartActivity(this, LoginActivity::class.java)
            }else{
                Intents.internalStartActivity(this, MainActivity::class.java)
            }
        } else {
            Intents.internalStartActivity(this, LoginActivity::class.java)
        }
        // Finishing after the start call keeps the splash off the back stack, so pressing back
        // from the next screen does not return here.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Both branches call enterIntoApp, so routing repeats whatever result code arrives.
            enterIntoApp()
        }else{
            enterIntoApp()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }
}
