/*
 * Holds one recommended book entry as parsed by Gson from JSON. The annotations map the server's
 * key names onto these Kotlin property names. It implements Serializable so whole entries can be
 * written with Java serialization.
 */
package com.gartatec.soft.swhy.module.good_book_recommend.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BookModel : Serializable {
    var id: String = ""

    @SerializedName("head")
    var userHeadImg: String = ""

    @SerializedName("userName")
    var userName: String = ""

    @SerializedName("readerName")
    var readerUserName: String = ""

    @SerializedName("name")
    var bookName: String = ""

    @SerializedName("audioName")
    var audioBookName: String = ""

    @SerializedName("coverUrl")
    var coverUrl: String = ""

    @SerializedName("cover")
    var bookCover: String = ""

    @SerializedName("bookImg")
    var pictureMatching: String = ""

    @SerializedName("reason")
    var recommendReason: String = ""

    @SerializedName("readNum")
    var readCount: String = ""

    @SerializedName("commentNum")
    var commentCount: String = ""

    @SerializedName("likeNum")
    var zanCount: String = ""

    @SerializedName("isLike")
    var isZan: String = ""

    var company: String = ""

    @SerializedName("orgName")
    var orgName: String = ""

    var author: String = ""

    var publishName: String = ""
}
