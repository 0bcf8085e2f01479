/*
 * Holds one audiobook recommendation as parsed by Gson. @SerializedName maps the server's JSON
 * keys to these property names, and unannotated properties such as id, author and actId use their
 * own names. Every property has an initializer, so the class has a no-argument constructor and any
 * key absent from the JSON keeps its default.
 */
package com.gartatec.soft.swhy.module.good_book_recommend.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AudioBookModel : Serializable {
    var id: String = ""
    var author: String = ""
    var publishName: String = ""
    @SerializedName("head")
    var userHeadImg: String = ""
    @SerializedName("userName")
    var userName: String = ""
    @SerializedName("readerName")
    var readerUserName: String = ""
    @SerializedName("audioName")
    var audioName: String = ""
    @SerializedName("cover")
    var bookCover: String = ""
    @SerializedName("imgUrl")
    var imgUrl: MutableList<ImgUrlBean> = mutableListOf()
    @SerializedName("reason")
    var recommendReason: String = ""
    @SerializedName("readNum")
    var readCount: String = ""
    @SerializedName("commentNum")
    var commentCount: String = ""
    @SerializedName("likeNum")
    var zanCount: String = ""
    /**
     * isZan carries the isLike key as text, while likeStatus comes from its own key as a number.
     */
    @SerializedName("isLike")
    var isZan: String = ""
    @SerializedName("likeStatus")
    var likeStatus: Int = 0
    @SerializedName("coverUrl")
    var coverUrl: ImgUrlBean? = null
    @SerializedName("orgName")
    var orgName: String = ""
    var actId: String = ""
    var isRead: Boolean = false
    @SerializedName("audioUrl")
    var audioUrl: ImgUrlBean? = null


    class ImgUrlBean {

        @SerializedName("id")
        var id: String = ""

        @SerializedName("url")
        var url: String = ""
    }
}
