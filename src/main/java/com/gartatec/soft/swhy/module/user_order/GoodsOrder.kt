/*
 * Holds one ordered goods entry, with every field kept as a string.
 */
package com.gartatec.soft.swhy.module.user_order

data class GoodsOrder(
    var describes: String,
    var goodsContentUrl: String,
    var id: String,
    var image: String,
    var price: String,
    var title: String,
    var type: String,
    var tagName: String
)
