package com.syrazo.nestle.ui.main

import com.syrazo.nestle.entity.SystemConfigEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.SimpleRequestListener

/**
 * MainActivity's system-config load: keeps the service phone in UserInfoManager.serviceTel, where
 * the help and store screens read it.
 */
class SystemConfigRequestListener : SimpleRequestListener<SystemConfigEntity>() {
    override fun onSuccess(data: SystemConfigEntity?) {
        UserInfoManager.serviceTel = data?.serviceTelShop
    }
}
