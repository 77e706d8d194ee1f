/*
 * A page of materials on BasePageEntity, each Item linking an article to a sku and its images.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class MaterialListEntity : BasePageEntity<MaterialListEntity.Item>() {

    /**
     * downloadTimes is the only mutable field and is an Int, while accessTimes and
     * accessNumberTimes stay nullable strings.
     */
    data class Item(
        val id: String? = null,
        val articleTitle: String? = null,
        val keyWord: String? = null,
        val skuId: String? = null,
        val goodsName: String? = null,
        val goodsFrontCoverImage: String? = null,
        val tradeType: String? = null,
        val quantity: String? = null,
        val imageList: List<String>? = null,
        var downloadTimes: Int = 0,
        val accessTimes: String? = null,
        val accessNumberTimes: String? = null,
        val showQrCode: Int = 0
    ) : Serializable {
        /**
         * Returns showQrCode unchanged as an Int, without converting it to a Boolean.
         */
        fun isShowQrCode() = showQrCode
    }
}
