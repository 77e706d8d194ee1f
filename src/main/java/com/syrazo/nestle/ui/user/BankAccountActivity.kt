/*
 * Shows the user's bank accounts in a pull-to-refresh list. A LoadData request for Api.AccountList
 * is bound to the SmartRefreshLayout, and when it completes it fills the adapter and decides
 * whether the bottom add bar is visible. An int extra read at start sets the mode: in mode 0
 * tapping a row opens the edit screen for that account, and in any other mode the tapped entity is
 * returned as the result. Adding or editing comes back through onActivityResult, which reloads the
 * list.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AccountListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRefreshRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents

/**
 * 银行账户管理
 */
class BankAccountActivity : BaseActivity(), View.OnClickListener {
    lateinit var adapter: _BaseRecyclerAdapter<AccountListEntity>
    private lateinit var loadData: LoadData<MutableList<AccountListEntity>>
    /**
     * Mode 0 manages accounts; any other value turns the list into a picker that returns the
     * chosen account.
     */
    private var mode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bank)
        // A missing extra or null intent falls back to 0, the manage mode.
        mode = intent?.getIntExtra("ASDA", 0) ?: 0
        // initView must run first because the completion callback in initRequest writes into
        // adapter, which would otherwise still be uninitialised.
        initView()
        initRequest()
    }

    private fun initRequest() {
        // loadData is assigned here before the listener is built, because the listener's
        // constructor receives loadData and reading the lateinit earlier would throw.
        loadData = LoadData<MutableList<AccountListEntity>>(Api.AccountList, this)
        loadData
                ._setOnLoadingListener(object : SimpleRefreshRequestListener<MutableList<AccountListEntity>>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData) {

                    override fun __onComplete(request: HttpRequest?, result: IHttpResult<MutableList<AccountListEntity>>) {
                        // The whole list is replaced with the response; a null or empty result
                        // leaves the adapter showing its empty layout.
                        adapter._setItemToUpdate(result.data)
                        if (UserInfoManager.isStoreMainAccount()) {
                            // A main store account may only add an account while none exist
                            if (result.data == null || result.data.isEmpty()) {
                                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
                            }
                        } else {
                            // Accounts that are not a main store account always see the add bar,
                            // however many accounts exist.
                            findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
                        }
                    }
                })
        loadData
                ._setRequestParams()
        // The first load is started through the refresh layout, the same one the listener above is
        // tied to.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .autoRefresh()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<AccountListEntity>(R.layout.item_list_account) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AccountListEntity) {
                // Rows alternate styles: positions 0, 2 and 4 use the first background and icon,
                // and odd positions use the second.
                if (position % 2 == 0) {
                    holder.getView<View>(R.id.layout_account).setBackgroundResource(R.drawable.ic_account_bg)
                    holder.getView<ImageView>(R.id.iv_icon).setBackgroundResource(R.drawable.ic_account_icon)
                } else {
                    holder.getView<View>(R.id.layout_account).setBackgroundResource(R.drawable.ic_account_bg2)
                    holder.getView<ImageView>(R.id.iv_icon).setBackgroundResource(R.drawable.ic_account_icon2)
                }
                holder.getView<TextView>(R.id.tv_backName).text = s.bankName
                // The holder name is masked. Null becomes "", one character is shown as is, "Li"
                // becomes "L*", and "Alice" becomes "A*e" (first letter, one star, last letter).
                holder.getView<TextView>(R.id.tv_cardNo).text = StringBuilder().append(if (s.bankAccountName != null && s.bankAccountName!!.length > 1)
                    if (s.bankAccountName!!.length == 2) s.bankAccountName!!.subSequence(0, 1).toString() + "*" else s.bankAccountName!!.subSequence(0, 1).toString() + "*" + s.bankAccountName!!.subSequence(s.bankAccountName!!.length - 1, s.bankAccountName!!.length)
                else s.bankAccountName ?: "")
                        .append("  ")
                        .append(if (s.bankAccountCode != null) {
                            // Codes of four characters or fewer become "*****". Longer codes keep
                            // only their last three characters, so "6222021234" shows as "****
                            // **** ****234".
                            if (s.bankAccountCode!!.length <= 4) "*****" else "**** **** ****" + s.bankAccountCode!!.subSequence(s.bankAccountCode!!.length - 3, s.bankAccountCode!!.length)
                        } else "")
                        .toString()
                // The default flag is compared as the string "1".
                if (s.isDefault == "1")
                    holder.getView<View>(R.id.iv_default).visibility = View.VISIBLE
                else
                    holder.getView<View>(R.id.iv_default).visibility = View.GONE
                if (mode != 0) {
                    // In picker mode the card text's compound drawables are cleared.
                    holder.getView<TextView>(R.id.tv_cardNo).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                holder.rootView.setOnClickListener {
                    if (mode == 0)
                        // Editing uses request code 0x004d and passes the account id under
                        // "EXTRA-ID".
                        Intents.internalStartActivityForResult(this@BankAccountActivity, BankAccountEditActivity::class.java, 0x004d, arrayOf("EXTRA-ID" to s.id))
                    else {
                        // The picked entity goes back to the caller under the "SFSAFAFS" extra.
                        this@BankAccountActivity.setResult(Activity.RESULT_OK, Intent().putExtra("SFSAFAFS", s))
                        this@BankAccountActivity.finish()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView)
                .adapter = adapter
    }

    /* 新增账户 */
    override fun onClick(v: View) {
        if (v.id == R.id.tv_confirm) {
            // Adding uses request code 0x0042 with no extras, so the edit screen gets no account
            // id.
            Intents.internalStartActivityForResult(this@BankAccountActivity, BankAccountEditActivity::class.java, 0x0042, arrayOf())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled add or edit leaves the list as it is; only RESULT_OK from either request
        // code triggers a reload.
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == 0x0042 || requestCode == 0x004d) {
                loadData._refreshData()
            }
    }
}
