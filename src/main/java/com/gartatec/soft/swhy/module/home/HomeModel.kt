/*
 * One home list row parsed by Gson: a column title, an id and that column's news items. showType
 * defaults to NEWS and picks the provider that draws the row.
 */
package com.gartatec.soft.swhy.module.home

import com.gartatec.soft.swhy.module.information.InformationModel
import com.google.gson.annotations.SerializedName

class HomeModel {

    companion object {
        const val HEADER = 1
        const val NEWS = 2
    }

    @SerializedName("codeName")
    var columnTitle :String = ""
    @SerializedName("categoryId")
    var columnId :String = ""


    @SerializedName("resultNewstList")
    var newsList: ArrayList<InformationModel>? = null

    var showType: Int = NEWS
}
