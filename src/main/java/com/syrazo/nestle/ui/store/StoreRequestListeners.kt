/*
 * Holds the callbacks that turn finished requests into screen changes on the store screens. The
 * LoadingHelper subclasses pass a detail entity to the screen's initData. The
 * SimpleProgressRequestListener subclasses act once, with a toast, a new screen, a dialog or by
 * closing. The SimpleListRequestListener subclasses page a list into an adapter. StaffListener and
 * HistoryListener work as a pair on the outbound history: the picked operator is written into the
 * fragment, and the history listener then reports the fragment's next load.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.EmployeeInfoEntity
import com.syrazo.nestle.entity.GiftWriteEntity
import com.syrazo.nestle.entity.GiftWriteInfoEntity
import com.syrazo.nestle.entity.InvoiceInfoEntity
import com.syrazo.nestle.entity.MemberInfo
import com.syrazo.nestle.entity.OutboundHistoryEntity
import com.syrazo.nestle.entity.OutboundStaffEntity
import com.syrazo.nestle.entity.OutboundUserEntity
import com.syrazo.nestle.entity.PurchaseOrderEntity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.syrazo.nestle.entity.WithdrawPreviewEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents

/*
 * The request listeners of the store screens: each hands a completed request to its screen.
 */

/** Voucher details into [GiftVoucherDetailActivity], behind a loading view. */
fun InitRequestListener(act: GiftVoucherDetailActivity, view: View, loadData: LoadData<GiftWriteInfoEntity>) =
    object : LoadingHelper<GiftWriteInfoEntity>(view, loadData) {
        // result.data is passed on unchanged, null included; the same holds for the other initData
        // hand-offs below.
        override fun __onComplete(request: HttpRequest, result: IHttpResult<GiftWriteInfoEntity>) = act.initData(result.data)
    }

/** Invoice record into [InvoiceInfoActivity], behind a loading view. */
fun InitRequestListener(act: InvoiceInfoActivity, view: View, loadData: LoadData<InvoiceInfoEntity>) =
    object : LoadingHelper<InvoiceInfoEntity>(view, loadData) {
        override fun __onComplete(request: HttpRequest, result: IHttpResult<InvoiceInfoEntity>) = act.initData(result.data)
    }

/** A written-off code: says so, empties the code field and reloads the write-off history. */
fun InitRequestListener(act: GiftVoucherWriteActivity) = object : SimpleProgressRequestListener<GiftWriteEntity>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<GiftWriteEntity>) {
        act.showToast("核销成功")
        // Emptying the field readies it for the next code.
        act.findViewById<TextView>(R.id.edit_code).text = ""
        act.loadData._reLoadData(true)
    }
}

/** The evaluation result opens the result screen. */
class BabyCheckRequestListener(private val act: BabyCheckActivity) : SimpleProgressRequestListener<StoreHelpResultEntity>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreHelpResultEntity>) {
        // The whole result goes on under "SFSAFAFS", even when it is null.
        Intents.internalStartActivity(act, BabyCheckResultActivity::class.java, "SFSAFAFS" to result.data)
    }
}

/**
 * Passes the member's details to ClientDetailActivity through its initData, behind a loading view.
 */
class ClientDetailRequestListener(private val act: ClientDetailActivity, view: View, loadData: LoadData<EmployeeInfoEntity>) :
    LoadingHelper<EmployeeInfoEntity>(view, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<EmployeeInfoEntity>) = act.initData(result.data)
}

/**
 * Pages purchase orders into the adapter just as its parent does; it overrides nothing.
 */
class PurchaseDetailRequestListener(act: PurchaseDetailActivity, refresh: SmartRefreshLayout, loadData: LoadData<PurchaseOrderEntity>,
                                    adapter: _BaseRecyclerAdapter<PurchaseOrderEntity.Order>) :
    SimpleListRequestListener<PurchaseOrderEntity>(refresh, loadData, adapter)

/** The scanned member opens the outbound screen for that member. */
class MemberInfoListener(private val f: ScanOutBoundFragment) : SimpleProgressRequestListener<OutboundUserEntity>(f) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<OutboundUserEntity>) {
        // Without data, nothing opens.
        val user = result.data ?: return
        // Only the id, image, nickname and phone are copied into the MemberInfo that is handed
        // over.
        Intents.internalStartActivity(f, ScanOutboundDetailActivity::class.java,
            "SFSAFAFS" to MemberInfo(user.id, user.image, user.nickName, user.phone))
    }
}

/** Clips the rule page to rounded corners of 8dp. */
class PageFinishedOutlineProvider(private val f: ScanOutBoundFragment) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // The radius is 8 times the screen density, in pixels: 24px at density 3. It spans the
        // view's full current width and height.
        outline.setRoundRect(0, 0, view.width, view.height, 8 * f.resources.displayMetrics.density)
    }
}

/**
 * The operators to filter by: for main accounts "all" (null id and type), the store itself as
 * type "003", then each staff member as type "004"; otherwise only the account's own name.
 */
class StaffListener(private val f: ScanOutBoundHistoryFragment) : SimpleProgressRequestListener<List<OutboundStaffEntity>>(f) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<List<OutboundStaffEntity>>) {
        val list = ArrayList<ScanOutBoundHistoryFragment.Operator>()
        // For example, a main account whose store has two staff gets four choices: all, the store,
        // then the two staff. If store is null, the store entry is left out.
        if (UserInfoManager.isStoreMainAccount()) {
            list.add(ScanOutBoundHistoryFragment.Operator("全部", null, null))
            UserInfoManager.store?.let { list.add(ScanOutBoundHistoryFragment.Operator(it.shopName, it.id, "003")) }
            result.data?.forEach { list.add(ScanOutBoundHistoryFragment.Operator(it.realName, it.id, "004")) }
        } else UserInfoManager.store?.let {
            list.add(ScanOutBoundHistoryFragment.Operator(it.employeeName, it.employeeId, "004"))
        }
        // The picked id and type are written into the fragment before refreshData, so the reload
        // filters by them; 全部 writes nulls for both.
        DialogUtils.selectItem(f.requireActivity(), "操作人", list) {
            f.operatorUserId = it.id
            f.operatorType = it.type
            f.requireView().findViewById<_TextView>(R.id.tv_user).text = it.name
            f.refreshData()
        }
    }
}

/** The outbound pages; a first page with records also shows the totals line, one without hides it. */
class HistoryListener(private val f: ScanOutBoundHistoryFragment, refresh: SmartRefreshLayout, loadData: LoadData<OutboundHistoryEntity>,
                      adapter: _BaseRecyclerAdapter<OutboundHistoryEntity.Item>) :
    SimpleListRequestListener<OutboundHistoryEntity>(refresh, loadData, adapter) {
    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<OutboundHistoryEntity>) {
        super.onLoadComplete(api, request, result)
        // super runs first so the page reaches the adapter. Later pages return here and leave the
        // totals as they are.
        if (!request.isRefresh) return
        val count = f.requireView().findViewById<TextView>(R.id.tv_count)
        if (result.data?.pageList.isNullOrEmpty()) {
            count.visibility = View.GONE
        } else {
            count.visibility = View.VISIBLE
            // This line is reached only with a non-empty page list, so result.data is present.
            count.text = "共计 ${result.data.outboundCount} 条出库记录，${result.data.outboundGoodCount} 件出库商品"
        }
    }
}

/** A submitted withdrawal reports OK to the money screen and closes. */
class WithdrawSubmitListener(private val act: WithdrawActivity) : SimpleProgressRequestListener<Void>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        act.showToast("提现申请成功")
        // The result is set before finish so the opener receives RESULT_OK.
        act.setResult(Activity.RESULT_OK)
        act.finish()
    }
}

/**
 * Passes the withdrawal preview to WithdrawActivity.initData once the request completes.
 */
class WithdrawPreviewListener(private val act: WithdrawActivity) : SimpleProgressRequestListener<WithdrawPreviewEntity>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<WithdrawPreviewEntity>) = act.initData(result.data)
}
