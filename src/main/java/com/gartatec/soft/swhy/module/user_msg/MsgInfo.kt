/*
 * Holds one message; openFlag is the only Int, and every other field is a String.
 */
package com.gartatec.soft.swhy.module.user_msg

data class MsgInfo(
    var appoint: String,
    var createTime: String,
    var description: String,
    var id: String,
    var mode: String,
    var openFlag: Int,
    var title: String,
    var jump_url :String

)
