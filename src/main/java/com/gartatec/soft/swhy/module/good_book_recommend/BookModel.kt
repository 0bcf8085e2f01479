/*
 * Holds one book recommendation as parsed by Gson, with SerializedName mapping server keys onto
 * field names, and is Serializable so it can be put into an Intent or Bundle extra.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BookModel : Serializable {

    var id: String = "" // 推荐id
    @SerializedName("head")
    var userHeadImg: String = "" // 用户头像url
    @SerializedName("userName")
    var userName: String = "" // 推荐人昵称
    @SerializedName("readerName")
    var readerUserName: String = "" // 被推荐人昵称
    @SerializedName("name")
    var bookName: String = "" // 书籍名称
    @SerializedName("cover")
    var bookCover: String = "" // 書籍封面图url
    @SerializedName("bookImg")
    var pictureMatching: String = "" // 配图url
    @SerializedName("reason")
    var recommendReason: String = "" // 推荐理由
    /**
     * Counts and the like flag are kept as strings, so parse them before any arithmetic; a key
     * missing from the JSON leaves the empty-string default.
     */
    @SerializedName("readNum")
    var readCount: String = "" // 阅读量
    @SerializedName("commentNum")
    var commentCount: String = "" // 评论数量
    @SerializedName("likeNum")
    var zanCount: String = "" // 赞数量
    @SerializedName("isLike")
    var isZan: String = "" // 是否赞
    var company: String = "" //单位
    var author: String = "" //作者
    var publishName: String = "" //出版社
}
