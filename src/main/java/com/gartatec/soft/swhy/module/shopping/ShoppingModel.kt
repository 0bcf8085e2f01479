/*
 * Holds one product in the points-exchange list, with text fields defaulting to empty strings and
 * the two time fields to 0. ShoppingListAdapter reads image, title, describes, price and
 * isExchange from it.
 */
package com.gartatec.soft.swhy.module.shopping

/**
 * @purpose: 积分兑换--产品信息列表
 */
class ShoppingModel {
    companion object {
        /**
         * Consecutive int codes 10 to 14, declared as compile-time constants.
         */
        const val NEXT_SERVER_REFUSED = 10
        const val NEXT_POINTS_UNKNOWN = 11
        const val NEXT_PRICE_MISSING = 12
        const val NEXT_POINTS_SHORT = 13
        const val NEXT_CAN_EXCHANGE = 14
    }
    var allPoints             //剩余积分
            : String = ""
    var id                    //ID
            : String = ""
    var image                 //图片地址
            : String = ""
    var title                //标题
            : String = ""
    var describes            //描述
            : String = ""
    var price                  //所需积分
            : String = ""
    var num                 //已兑换数量
            : String = ""
    var content              //内容
            : String = ""
    /**
     * Kept as a string; ShoppingListAdapter treats only "0" as exchangeable.
     */
    var isExchange         //兑换状态 0 可兑换  1  已兑换
            : String = ""
    var nowTime               //现在的时间
            : Long = 0
    var startExchangeTime      //开始兑换时间
            : Long = 0
    var goodsContentUrl       //兑换后内容的url
            : String = ""
}
