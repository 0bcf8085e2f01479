/*
 * Holds one comment entry read from JSON. @SerializedName maps the server keys, such as likeNum
 * and isLike, onto these field names.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import com.google.gson.annotations.SerializedName

class GoodBookDetailCommentModel {
    var id: String = ""

    @SerializedName("photo")
    var headUrl: String = ""

    @SerializedName("likeNum")
    var zanCount: String = "0"

    @SerializedName("name")
    var userName: String = ""

    @SerializedName("createTime")
    var publishDate: String = ""

    @SerializedName("commentContent")
    var commentContent: String = ""

    @SerializedName("isLike")
    var isZan: Int = 0
}
