/*
 * Collects a baby's sex, birthday and height and submits them as one request whose response goes
 * to BabyCheckRequestListener. Birthday and height come from dialogs and are kept in fields until
 * confirm. Sex lives only in the selected state of two text views. Confirm checks the three inputs
 * in turn and sends nothing until all are present.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.widget.view._TextView

/**
 * 填写宝宝档案
 */
class BabyCheckActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created in initRequest; its loading listener receives the submit response.
     */
    private lateinit var submitData: LoadData<StoreHelpResultEntity>
    /**
     * Both stay null until their dialogs return a value, and confirm rejects null or empty.
     */
    private var birthday: String? = null
    private var height: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_check)
        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.BabyCheckHeight, this)
        submitData._setOnLoadingListener(BabyCheckRequestListener(this))
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_help).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_boy).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_girl).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_birthday).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_height).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        // Boy is preselected, so the sex defaults to "1" unless girl is tapped.
        findViewById<_TextView>(R.id.tv_boy).isSelected = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The two options act as a pair: each tap selects one and clears the other.
            R.id.tv_boy -> {
                findViewById<_TextView>(R.id.tv_boy).isSelected = true
                findViewById<_TextView>(R.id.tv_girl).isSelected = false
            }
            R.id.tv_girl -> {
                findViewById<_TextView>(R.id.tv_boy).isSelected = false
                findViewById<_TextView>(R.id.tv_girl).isSelected = true
            }
            R.id.tv_help -> {
                DialogUtils.showCheckHeight(this)
            }
            R.id.tv_birthday -> {
                DialogUtils.showSelectDay(this, "宝宝生日") { year: Int, month: String, day: String ->
                    birthday = "$year-$month-$day"
                    findViewById<TextView>(R.id.tv_birthday).text = "$year-$month-$day"
                }
            }
            R.id.tv_height -> {
                DialogUtils.showInputHeight(this) {
                    height = it
                    // The raw input is kept for the request and only the label gets the cm suffix,
                    // e.g. "75" shows as "75cm".
                    findViewById<TextView>(R.id.tv_height).text = "${height}cm"
                }
            }
            R.id.tv_confirm -> {
                // Boy maps to "1" and girl to "0"; a toast and early return cover the case where
                // neither is selected.
                val sex = if (findViewById<_TextView>(R.id.tv_boy).isSelected) {
                    "1"
                } else if (findViewById<_TextView>(R.id.tv_girl).isSelected) {
                    "0"
                } else {
                    showToast("请选择性别")
                    return
                }
                if (birthday.isNullOrEmpty()) {
                    showToast("请选择宝宝出生日期")
                    return
                }
                if (height.isNullOrEmpty()) {
                    showToast("请输入宝宝身高")
                    return
                }
                // Reached only after sex, birthday and height have all passed; the values go as
                // the named parameters birthDate, height and sex.
                submitData._refreshData("birthDate" to birthday, "height" to height, "sex" to sex)
            }
        }
    }
}
