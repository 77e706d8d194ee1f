/*
 * Hosts a bottom-tab screen in which four tab views switch between four fragments that share one
 * container; each fragment is created on its first selection and then only shown or hidden.
 * onCreate goes full screen, registers with the default EventBus, wires the tabs, and selects the
 * start tab from an intent int extra. It may then show the privacy dialog, and it starts the
 * version-check, system-config and store-info requests. Dialogs pass through one DialogManager,
 * and leaving the app takes two back presses within 2000 ms.
 */
package com.syrazo.nestle.ui.main

import android.app.Dialog
import android.content.Intent
import android.graphics.Paint
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import com.syrazo.MultiManager
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.entity.SystemConfigEntity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.manager.DialogManager
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.widget.dialog.PrivateProtocolDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseActivity() {

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private var exitTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_main)
        // Registration comes before initView; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        initView()
        initRequest()
    }

    /**
     * Only the store-info loader is kept as a field; the version and config loaders are not stored
     * after their requests start.
     */
    private lateinit var loadData: LoadData<StoreInfoEntity>

    private fun initRequest() {
        // The update check runs only while Constant.hasCheckVersion is false, and a dialog appears
        // only when DialogUtils.getAppUpdate returns non-null for the result.
        if (!Constant.hasCheckVersion) {
            LoadData<VersionEntity>(Api.CheckVersion, this).apply {
                _setOnLoadingListener(object : SimpleRequestListener<VersionEntity>() {
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                        DialogUtils.getAppUpdate(this@MainActivity, result.data)?.apply {
                            dialogManager.showTopDialog(this)
                        }
                    }
                })
                _refreshData()
            }
        }
        LoadData<SystemConfigEntity>(Api.SystemConfig, this).apply {
            _setOnLoadingListener(SystemConfigRequestListener())
        }._refreshData()
        loadData = LoadData<StoreInfoEntity>(Api.StoreInfo, this).apply {
            _setOnLoadingListener(StoreInfoRequestListener())
        }
        loadData._refreshData()
    }

    /**
     * Shared by showDialog and the update check, so every dialog this screen raises is queued or
     * ordered by the same manager.
     */
    private var dialogManager = DialogManager();

    fun showDialog(dialog: Dialog) {
        dialogManager.showDialog(dialog)
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        // Only the home tab gets the grayscale filter, and only when the user's gray theme flag is
        // set.
        tab_home.run {
            if (UserInfoManager.isGrayTheme)
                addGrayColorFilter()
            setOnClickListener(this@MainActivity)
        }
        tab_goods.setOnClickListener(this)
        tab_store.setOnClickListener(this)
        tab_mine.setOnClickListener(this)
        // Selects the start tab before the privacy dialog is shown, so the dialog opens over an
        // already populated page.
        initPage(intent);

        if (!Constant.isAgreePrivate2) {
            showDialog(PrivateProtocolDialog(this@MainActivity))
        }
    }

    /**
     * Saturation 0 turns every colour to gray; drawing the view through a hardware layer with this
     * paint applies the filter to the whole view and its children.
     */
    private fun <T : View> T.addGrayColorFilter() {
        val paint = Paint()
        val colorMatrix = ColorMatrix()
        colorMatrix.setSaturation(0f)
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }

    /**
     * currentFragment tracks the visible page; the four fields below hold each page once created,
     * so switching tabs keeps their state instead of rebuilding them.
     */
    private var currentFragment: Fragment? = null;
    private var homeFragment: HomeFragment? = null;
    private var storeFragment: StoreFragment? = null;
    private var goodsFragment: GoodsFragment? = null;
    private var mineFragment: MineFragment? = null;

    /**
     * Every branch follows the same steps. Tapping the visible tab returns early. Otherwise the
     * target page is shown if it exists, or created and added to R.id.content, and the previous
     * page is hidden. For example, with home visible, a first tap on goods adds GoodsFragment and
     * hides HomeFragment. commitAllowingStateLoss lets the switch commit even after state has been
     * saved.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_home -> {
                if (currentFragment != null && currentFragment == homeFragment)
                    return
                supportFragmentManager.beginTransaction().run {
                    if (homeFragment != null) {
                        show(homeFragment!!);
                    } else {
                        homeFragment = HomeFragment()
                        add(R.id.content, homeFragment!!);
                    }
                    if (currentFragment != null) {
                        hide(currentFragment!!);
                    }
                    commitAllowingStateLoss()
                }
                // Updated only after the transaction, so the hide call above still targets the
                // previously visible page.
                currentFragment = homeFragment;
            }
            R.id.tab_goods -> {
                if (currentFragment != null && currentFragment == goodsFragment)
                    return
                supportFragmentManager.beginTransaction().run {
                    if (goodsFragment != null) {
                        show(goodsFragment!!);
                    } else {
                        goodsFragment = GoodsFragment()
                        add(R.id.content, goodsFragment!!);
                    }
                    if (currentFragment != null) {
                        hide(currentFragment!!);
                    }
                    commitAllowingStateLoss();
                }
                currentFragment = goodsFragment;
            }
            R.id.tab_store -> {
                if (currentFragment != null && currentFragment == storeFragment)
                    return
                supportFragmentManager.beginTransaction().run {
                    if (storeFragment != null) {
                        show(storeFragment!!);
                    } else {
                        storeFragment = StoreFragment()
                        add(R.id.content, storeFragment!!);
                    }
                    if (currentFragment != null) {
                        hide(currentFragment!!);
                    }
                    commitAllowingStateLoss()

                }
                currentFragment = storeFragment;
            }
            R.id.tab_mine -> {
                if (currentFragment != null && currentFragment == mineFragment)
                    return
                supportFragmentManager.beginTransaction().run {
                    if (mineFragment != null) {
                        show(mineFragment!!);
                    } else {
                        mineFragment = MineFragment();
                        add(R.id.content, mineFragment!!);
                    }
                    if (currentFragment != null) {
                        hide(currentFragment!!);
                    }
                    commitAllowingStateLoss();
                }
                currentFragment = mineFragment;
            }
        }
    }

    override fun onBackPressed() {//监听返回键事件
        //当前时间与上次返回键时间差是否大于2000ms：也就是连续按的时间间隔
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            // Example: a press at 1500 ms after the toast exits; a press at 2500 ms shows the
            // toast again and resets exitTime.
            SystemExitManager.exitSystem(false)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Re-selects the tab from the new intent's extra; the intent returned by getIntent is not
        // replaced here.
        initPage(intent);
    }

    fun initPage(intent: Intent?) {
        // A null intent or a missing extra yields 0, which selects the home tab.
        goPage((intent?.getIntExtra("ASDFASDFASF", 0)) ?: 0);
    }

    /**
     * Uses performClick so the selection runs through onClick and gets the same show/hide logic;
     * indexes outside 0 to 3 change nothing.
     */
    fun goPage(index: Int) {
        when (index) {
            0 -> {
                tab_home.performClick();
            }
            1 -> {
                tab_goods.performClick();
            }
            2 -> {
                tab_store.performClick();
            }
            3 -> {
                tab_mine.performClick();
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // MultiManager sees the menu first; the return value still comes from the default
        // handling.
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

    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called, so no state is saved
    }

    /**
     * Gives the class a String subscriber, which the EventBus registration in onCreate requires.
     */
    @Subscribe()
    fun changeStoreInfo(info: String) {
    }

}
