/*
 * Holds one ranking entry, mapping the JSON keys realname and totalPoint onto differently named
 * properties.
 */
package com.gartatec.soft.swhy.module.jbz

import com.google.gson.annotations.SerializedName

//新排行榜
class NewRankModel {
    @SerializedName("realname")
    var realName:String = ""
    var rank:String = ""

    @SerializedName("totalPoint")
    var point:String = ""
}
