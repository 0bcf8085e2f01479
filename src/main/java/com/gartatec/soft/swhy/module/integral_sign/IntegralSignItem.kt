/*
 * Gson model for one points record: JSON description, createTime and points fill title, time and
 * count.
 */
package com.gartatec.soft.swhy.module.integral_sign

import com.google.gson.annotations.SerializedName

class IntegralSignItem() {
    @SerializedName("description")
    var title:String = ""
    @SerializedName("createTime")
    var time:String = ""
    @SerializedName("points")
    var count:String = "0"
    //类型 Default=1
    var type:Int = 1
}
