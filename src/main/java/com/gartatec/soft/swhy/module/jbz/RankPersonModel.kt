/*
 * One ranked person parsed by Gson; the name comes from the realname key and every value is text.
 */
package com.gartatec.soft.swhy.module.jbz

import com.google.gson.annotations.SerializedName

class RankPersonModel {
    // 姓名
    @SerializedName("realname")
    var realName: String? = ""

    // 级别
    var serial: String? = ""

    // 正确率
    var correctPercent = ""

    // 首次时间
    var reachCreatedTime = ""

    // 排名
    var rank: String? = ""
}
