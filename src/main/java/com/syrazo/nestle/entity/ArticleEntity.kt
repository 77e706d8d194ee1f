package com.syrazo.nestle.entity

import java.io.Serializable

class ArticleEntity : Serializable
