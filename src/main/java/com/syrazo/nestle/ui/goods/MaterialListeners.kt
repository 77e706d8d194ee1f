package com.syrazo.nestle.ui.goods

import android.view.View
import com.syrazo.nestle.entity.MaterialCategoryEntity
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Systems

/**
 * The share card of a material's linked goods.
 */
class QRGoodsLoadingListener(private val act: MaterialActivity) : SimpleProgressRequestListener<WxGoodsEntity>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
        DialogUtils.showShareGoods(act, result.data)
    }
}

/**
 * The share QR code of a material. Its request is sent by shareMaterialAction, which shows the
 * share dialog with the code; this listener shows progress and errors.
 */
class QRMaterialLoadingListener(act: MaterialActivity) : SimpleProgressRequestListener<MaterialQRCodeEntity>(act)

/**
 * The category tabs: "全部" first, then the loaded categories; the list of "全部" is loaded next.
 */
class CategoryLoadingListener(
    private val act: MaterialActivity,
    contentView: View,
    loadData: LoadData<List<MaterialCategoryEntity>>
) : LoadingHelper<List<MaterialCategoryEntity>>(contentView, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<List<MaterialCategoryEntity>>) {
        act.categoryAdapter._setItemToUpdate(listOf(MaterialCategoryEntity("全部", null)) + (result.data ?: emptyList()))
        act.materialData._refreshData()
    }
}

/**
 * Run once file access is granted: the caption goes to the clipboard, the images are downloaded,
 * and the material's download count is raised and its row redrawn. A material without images
 * is refused.
 */
internal fun downloadPermissionAction(
    activity: MaterialActivity,
    s: MaterialListEntity.Item,
    text: String?,
    materialAdapter: _BaseRecyclerAdapter<MaterialListEntity.Item>,
    position: Int
): () -> Unit = download@{
    if (s.imageList.isNullOrEmpty()) {
        activity.showToast("素材不存在")
        return@download
    }
    _Systems.copy(activity, text)
    activity.downloadCountData._refreshDataWithExtra({
        s.downloadTimes += 1
        materialAdapter.notifyItemChanged(position)
    }, "id" to s.id)
    DialogUtils.showMaterialDownload(activity, s.imageList.orEmpty().toMutableList())
}

/**
 * The share target picked in the dialog (1 WeChat chat, 2 Moments): the share is counted, and the
 * material's QR code is loaded and shared with its images.
 */
internal fun shareMaterialAction(activity: MaterialActivity, s: MaterialListEntity.Item): (Int) -> Unit = { type ->
    activity.shareCountData._refreshData("id" to s.id)
    activity.qrMaterialData._refreshDataWithExtra({ result ->
        DialogUtils.showMaterialShareOrDownload(activity, type, s, result.data)
    }, "id" to s.id)
}
