package com.syrazo.nestle.entity

/** A page of strings built locally for Api.Test. */
class TestEntity(list: List<String> = emptyList()) : BasePageEntity<String>(list)
