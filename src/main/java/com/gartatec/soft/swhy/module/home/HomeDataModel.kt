/*
 * Gson target for the home payload: two banner lists, a society banner list and the newest
 * columns. A key that is absent leaves its field null.
 */
package com.gartatec.soft.swhy.module.home

import com.google.gson.annotations.SerializedName

class HomeDataModel {

    @SerializedName("headBanner")
    var headerBannerList: ArrayList<BannerModel>? = null

    @SerializedName("waistBanner")
    var beltBannerList: ArrayList<BannerModel>? = null

    @SerializedName("societyBanner")
    var stDataList: List<BannerModel>? = null

    @SerializedName("newest")
    var columnDataList: ArrayList<HomeModel>? = null

}
