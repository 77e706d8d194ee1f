package com.syrazo.nestle.ui.main

import com.syrazo.nestle.Constant
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.SimpleRequestListener
import org.greenrobot.eventbus.EventBus

/**
 * MainActivity's store-info load: keeps the store in UserInfoManager.store, then posts
 * Constant.NOTIFY_CHANGE_INFO so the tab fragments' changeInfo redraws header, name and level.
 */
class StoreInfoRequestListener : SimpleRequestListener<StoreInfoEntity>() {
    override fun onSuccess(data: StoreInfoEntity?) {
        UserInfoManager.store = data
        EventBus.getDefault().post(Constant.NOTIFY_CHANGE_INFO)
    }
}
