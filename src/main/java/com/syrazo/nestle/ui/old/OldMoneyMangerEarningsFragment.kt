package com.syrazo.nestle.ui.old

import com.syrazo.nestle.entity.old.OldMoneyOrderEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.ui.store.StatusListFragment

/** 订单明细 of the old system; starts on "0" (待入账), the screen's first tab. */
class OldMoneyMangerEarningsFragment : StatusListFragment<OldMoneyOrderEntity>(Api.OldMoneyOrder) {
    override val adapter = OldMoneyEarningsAdapter()

    init {
        setStatus("0")
    }
}
