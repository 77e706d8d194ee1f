/*
 * Hosts the bottom-tab main screen and switches which tab fragment is visible inside R.id.content.
 * Tab changes run through onClick; initPage and goPage reach it by calling performClick on a tab
 * button, whether the request comes from the launching intent or from onNewIntent. The home, store
 * and mine tabs share one pattern: each fragment is created and added on its first visit, then
 * hidden and shown afterwards, with currentFragment tracking the visible one. The goods tab never
 * swaps fragments and only shows the visitor login dialog. onCreate also registers with EventBus,
 * which onDestroy undoes, and it may start a version check.
 */
package com.syrazo.nestle.ui.main.temp

import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment

import com.syrazo.MultiManager
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys
import com.zhusx.core.widget.view._RadioButton

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TempMainActivity : BaseActivity() {
    private var homeFragment: TempHomeFragment? = null
    private var mineFragment: TempMineFragment? = null
    private var goodsFragment: TempGoodsFragment? = null
    private var storeFragment: TempStoreFragment? = null
    /**
     * Holds the fragment now shown in R.id.content. It stays null until the first successful tab
     * switch, and a goods-tab click leaves it unchanged.
     */
    private var currentFragment: Fragment? = null
    /**
     * Holds the time of the last back press that showed the exit toast. It starts at 0, so the
     * first back press always shows the toast and does not exit.
     */
    private var exitTime: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_main)
        // This registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The check runs only while Constant.hasCheckVersion is false. Nothing in this class sets
        // the flag, so whether the request repeats depends on code elsewhere.
        if (!Constant.hasCheckVersion) {
            val data = LoadData<VersionEntity?>(Api.CheckVersion, this)
            data._setOnLoadingListener(object : SimpleRequestListener<VersionEntity?>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity?>) {
                    // result.data is passed on as-is, even though its type allows null.
                    DialogUtils.showAppUpdate(this@TempMainActivity, result.data)
                }
            })
            data._refreshData()
        }
    }

    private fun initView() {
        findViewById<_RadioButton>(R.id.tab_home).apply {
            // A colour matrix with saturation 0 turns the layer's paint grey, so only the home tab
            // button is drawn in greyscale while the gray theme is on.
            if (UserInfoManager.isGrayTheme) {
                val paint = Paint()
                val cm = ColorMatrix()
                cm.setSaturation(0f)
                paint.colorFilter = ColorMatrixColorFilter(cm)
                setLayerType(View.LAYER_TYPE_HARDWARE, paint)
            }
        }
        // The listeners must be set before initPage runs, because goPage selects a tab through
        // performClick, and that only reaches onClick once the listener exists.
        findViewById<_RadioButton>(R.id.tab_home).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_goods).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_store).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_mine).setOnClickListener(this)
        initPage(intent)
        _Activitys.setStatusBarTextColor(this, false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_home -> {
                // Clicking the tab that is already showing returns early, so no empty transaction
                // is made and the fragment is not re-added.
                if (currentFragment != null && currentFragment == homeFragment) {
                    return
                }
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                // Show-or-add means each tab fragment is created once and then kept, so its views
                // and state survive later tab switches.
                if (homeFragment != null) {
                    fragmentTransaction.show(homeFragment!!)
                } else {
                    homeFragment = TempHomeFragment()
                    fragmentTransaction.add(R.id.content, homeFragment!!)
                }
                // Hiding the previous fragment in the same transaction avoids a frame where both
                // fragments are visible or neither is.
                if (currentFragment != null) {
                    fragmentTransaction.hide(currentFragment!!)
                }
                // commitAllowingStateLoss does not throw when a switch happens after state has
                // been saved, for example a performClick from onNewIntent.
                fragmentTransaction.commitAllowingStateLoss()
                currentFragment = homeFragment
            }
            R.id.tab_goods -> {
                if (currentFragment != null && currentFragment == goodsFragment) {
                    return
                }
                // The goods tab only prompts for login. currentFragment stays on the previous tab,
                // so that tab remains selected in the content area.
                DialogUtils.showVisitorLogin(this)
            }
            R.id.tab_store -> {
                if (currentFragment != null && currentFragment == storeFragment) {
                    return
                }
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                if (storeFragment != null) {
                    fragmentTransaction.show(storeFragment!!)
                } else {
                    storeFragment = TempStoreFragment()
                    fragmentTransaction.add(R.id.content, storeFragment!!)
                }
                if (currentFragment != null) {
                    fragmentTransaction.hide(currentFragment!!)
                }
                fragmentTransaction.commitAllowingStateLoss()
                currentFragment = storeFragment
            }
            R.id.tab_mine -> {
                if (currentFragment != null && currentFragment == mineFragment) {
                    return
                }
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                if (mineFragment != null) {
                    fragmentTransaction.show(mineFragment!!)
                } else {
                    mineFragment = TempMineFragment()
                    fragmentTransaction.add(R.id.content, mineFragment!!)
                }
                if (currentFragment != null) {
                    fragmentTransaction.hide(currentFragment!!)
                }
                fragmentTransaction.commitAllowingStateLoss()
                currentFragment = mineFragment
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // State is deliberately not saved, so fragments are not restored
    }

    override fun onBackPressed() {
        // Worked example: presses at 10000 ms and 11500 ms are 1500 ms apart, which is within
        // 2000, so the app exits. A press at 12500 ms after one at 10000 ms is 2500 ms apart, so
        // the toast shows again and exitTime is reset.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            // The exit call is delegated entirely to SystemExitManager, and super.onBackPressed is
            // never called.
            SystemExitManager.exitSystem(false)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent for the running activity can select a different tab without creating the
        // activity again.
        initPage(intent)
    }

    fun initPage(intent: Intent?) {
        // A missing intent or missing extra gives index 0, so the home tab is the default.
        val index = intent?.getIntExtra("ASDFASDFASF", 0) ?: 0
        goPage(index)
    }

    fun goPage(index: Int) {
        // Any index outside 0 to 3 matches no branch, so no tab is clicked. At startup this leaves
        // R.id.content empty.
        when (index) {
            0 -> findViewById<_RadioButton>(R.id.tab_home).performClick()
            1 -> findViewById<_RadioButton>(R.id.tab_goods).performClick()
            2 -> findViewById<_RadioButton>(R.id.tab_store).performClick()
            3 -> findViewById<_RadioButton>(R.id.tab_mine).performClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is passed to MultiManager first, and the result still comes from the
        // superclass.
        MultiManager.onCreateOptionsMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        MultiManager.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun changeStoreInfo(info: String) {

    }
}
