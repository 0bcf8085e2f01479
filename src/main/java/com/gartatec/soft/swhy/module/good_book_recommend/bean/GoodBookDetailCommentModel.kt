/*
 * Holds one comment on a recommended book, filled by Gson from the JSON keys named in the
 * annotations.
 */
package com.gartatec.soft.swhy.module.good_book_recommend.bean

import com.google.gson.annotations.SerializedName

class GoodBookDetailCommentModel {

    @SerializedName("isLike")
    var isZan: Int = 0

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

    @SerializedName("shareId")
    var shareId: String = ""

}
