/*
 * Holds one home belt activity's title, description, image and child columns, read by Gson under
 * the JSON keys named in the annotations.
 */
package com.gartatec.soft.swhy.module.home_activity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BeltActivityModel : Serializable {
    var title = ""
    var describe = ""
    var image = ""

    /**
     * Stays null when the JSON has no list key.
     */
    @SerializedName("list")
    var columnList:ArrayList<BeltChildColumn>?=null

    class BeltChildColumn : Serializable {
        @SerializedName("categoryId")
        var code = ""
        @SerializedName("codeName")
        var title = ""
    }
}
