package com.syrazo.nestle.entity

import java.io.Serializable

class WithdrawOrderEntity : Serializable
