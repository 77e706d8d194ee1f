/*
 * Lists withdrawal history from Api.OldMoneyHistory through StatusListFragment, without setting
 * any status.
 */
package com.syrazo.nestle.ui.old

import com.syrazo.nestle.entity.old.OldMoneyHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.ui.store.StatusListFragment

/** 提现记录 of the old system. */
class OldMoneyMangerHistoryFragment : StatusListFragment<OldMoneyHistoryEntity>(Api.OldMoneyHistory) {
    override val adapter = OldMoneyHistoryAdapter()
}
