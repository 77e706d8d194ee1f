package com.syrazo.nestle.ui.main.temp

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.widget.LinePageIndicator
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.widget._LooperViewPager
import com.zhusx.core.widget.view._FrameLayout
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.dp

/**
 * 游客模式
 */
class TempHomeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Builds the guest-mode home screen. When the gray theme is on, it renders the whole view
        // through a hardware layer whose paint has zero saturation. initView registers the
        // fragment as click listener on every action entry, fades the title background in over the
        // first 50 dp of scrolling, shows a guest prompt instead of user info, and fills the
        // banner with one default image page. Every registered click goes to onClick, which only
        // opens the guest login dialog.
        super.onViewCreated(view, savedInstanceState)
        if (UserInfoManager.isGrayTheme) {
            val paint = Paint()
            val colorMatrix = ColorMatrix()
            // Saturation 0 removes all colour, and setting it as the layer paint's filter makes
            // the view and all its children draw in grayscale together.
            colorMatrix.setSaturation(0f)
            paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }
        initView()
    }

    private fun initView() {
        requireView().findViewById<LinearLayout>(R.id.layout_11).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_12).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_13).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_21).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_22).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_23).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_31).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_32).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_33).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_share).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_task).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_live).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_material).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_qrcode).setOnClickListener(this)
        requireView().findViewById<_LinearLayout>(R.id.layout_refresh).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_taocan).setOnClickListener(this)
        // The factory inflates each notice line from item_switcher_notify. Because no parent is
        // passed, the layout params on that layout's root element are not applied.
        requireView().findViewById<TextSwitcher>(R.id.textSwitcher).setFactory {
            LayoutInflater.from(requireActivity())
                .inflate(R.layout.item_switcher_notify, null, false)
        }

        // The fade runs from fully transparent at the top to opaque at this distance. At a density
        // of 3, distance is 150 px, so scrollY 75 gives alpha 75 / 150 = 0.5. Any scrollY of 150
        // or more locks the alpha at 1.
        val distance = 50.dp()
        requireView().findViewById<NestedScrollView>(R.id.scrollView)
            .setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
                if (Math.abs(scrollY) >= distance) {
                    //符合条件的状态栏标题栏样式
                    if (requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha != 1f) {
                        requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha = 1f
                    }
                } else {
                    //随着滑动距离的变化，标题栏的透明度进行0~1的变化
                    val alpha = Math.abs(scrollY) * 1.0f / distance
                    requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha = alpha
                }
            }
        //绑定userInfo
        requireView().findViewById<TextView>(R.id.tv_name).setText("游客状态，请先登录")
        requireView().findViewById<LinearLayout>(R.id.layout_notify).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_info).setBackgroundResource(R.drawable.ic_home_info2_bg);
        //banner
        val pagerAdapter: _BasePagerAdapter<String> =
            object : _BasePagerAdapter<String>(R.layout.item_page_image, mutableListOf<String>("")) {
                override fun bindViewHolder(holder: _BasePagerAdapter._ViewsHolder, position: Int, s: String) {
                    holder.getView<ImageView>(R.id.iv_image)
                        .setImageResource(R.drawable.ic_home_banner_default)
                }
            }
        requireView().findViewById<_LooperViewPager>(R.id.viewPager).setAdapter(pagerAdapter)
        // The indicator is bound to the same pager found by id after its adapter is set, so it
        // sees the single page.
        requireView().findViewById<LinePageIndicator>(R.id.indicatorView)
            .setupWithViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<LinearLayout>(R.id.layout_purchase).visibility = View.VISIBLE
        requireView().findViewById<_FrameLayout>(R.id.layout_banner).visibility = View.VISIBLE
    }

    /**
     * The clicked view is ignored, so every registered target behaves the same and asks the guest
     * to log in.
     */
    override fun onClick(v: View) {
        DialogUtils.showVisitorLogin(requireActivity())
    }
}
