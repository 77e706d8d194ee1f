package com.syrazo.nestle.ui.order

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.syrazo.nestle.adapter.UploadAdapter
import com.syrazo.nestle.entity.AfterPreOrderEntity
import com.syrazo.nestle.entity.CreateOrderEntity
import com.syrazo.nestle.entity.OrderPreviewEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.helper._SoftKeyboardStateHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents

/** An uploaded after-sales photo joins the attachments. */
internal fun uploadListener(act: AppAfterRequestActivity) = object : SimpleProgressRequestListener<UploadEntity>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
        result.data?.fileUrl?.let { act.uploadAdapter._addItemToUpdate(it) }
    }
}

/** A created after-sales request: the server message, and the order screens reload. */
internal fun submitListener(act: AppAfterRequestActivity) = object : SimpleProgressRequestListener<Void>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        act.showToast(result.message)
        act.setResult(Activity.RESULT_OK)
        act.finish()
    }
}

/** The order's refundable goods, loaded over contentView and bound by initData. */
internal fun preOrderListener(act: AppAfterRequestActivity, contentView: View, loadData: LoadData<AfterPreOrderEntity>) =
    object : LoadingHelper<AfterPreOrderEntity>(contentView, loadData) {
        override fun __onComplete(request: HttpRequest, result: IHttpResult<AfterPreOrderEntity>) {
            act.initData(result.data)
        }
    }

/** The attachment grid: its "add" cell picks a photo, which onSelectPhotoForResult uploads. */
internal fun newUploadAdapter(act: AppAfterRequestActivity): UploadAdapter = object : UploadAdapter() {
    override fun onSelectPhoto() {
        act.selectPhoto()
    }
}

/** Keeps the after-sales note to NOTE_MAX characters. */
internal fun newNoteWatcher(act: AppAfterRequestActivity): TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (s.length > NOTE_MAX) {
            s.delete(NOTE_MAX, s.length)
            act.showToast("最多输入${NOTE_MAX}字")
        }
    }
}

private const val NOTE_MAX = 200

/** A created order goes on to payment; the cart or goods screen that opened checkout reloads. */
class CreateOrderLoadingListener(private val act: OrderConfirmActivity) : SimpleProgressRequestListener<CreateOrderEntity>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<CreateOrderEntity>) {
        Intents.internalStartActivity(act, OrderPayActivity::class.java, "JASJFSALFJSA" to result.data?.orderCode)
        act.setResult(Activity.RESULT_OK)
        act.finish()
    }
}

/** The order preview, loaded over contentView and bound by initData. */
class OrderPreviewLoadingListener(private val act: OrderConfirmActivity, contentView: View, loadData: LoadData<OrderPreviewEntity>) :
    LoadingHelper<OrderPreviewEntity>(contentView, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderPreviewEntity>) {
        act.initData(result.data)
    }
}

/** A submitted payment voucher: the server message, and the order screens reload. */
class OfflineSubmitLoadingListener(private val act: OrderOfflineUploadActivity) : SimpleProgressRequestListener<Void>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        act.showToast(result.message)
        act.setResult(Activity.RESULT_OK)
        act.finish()
    }
}

/** An uploaded voucher photo joins the grid. */
class UploadFileLoadingListener(private val act: OrderOfflineUploadActivity) : SimpleProgressRequestListener<UploadEntity>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
        result.data?.fileUrl?.let { act.adapter._addItemToUpdate(it) }
    }
}

/** A removed cart line: the server message (the line itself leaves the list with the request's callback). */
class ShopCarDelListener(private val act: ShopCarActivity) : SimpleProgressRequestListener<Void>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        act.showToast(result.message)
    }
}

/** A changed cart quantity: the totals are counted again. */
class ShopCarUpdateListener(private val act: ShopCarActivity) : SimpleProgressRequestListener<Void>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        act.calc()
    }
}

/** Closing the keyboard ends the quantity being typed, which commits it (ed_num's focus listener). */
class ShopCarSoftKeyboardListener(private val act: ShopCarActivity) : _SoftKeyboardStateHelper.SoftKeyboardStateListener {
    override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {}

    override fun onSoftKeyboardClosed() {
        act.tempEditText?.clearFocus()
    }
}
