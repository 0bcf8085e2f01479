/*
 * Wraps a mutable list of goods orders under a single field.
 */
package com.gartatec.soft.swhy.module.user_order

data class OrderInfo(
    var goodsOrder: MutableList<GoodsOrder>
)
