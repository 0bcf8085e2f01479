/*
 * Plain holder of one recommended book's detail values, with no @SerializedName key mappings,
 * unlike the other beans.
 */
package com.gartatec.soft.swhy.module.good_book_recommend.bean

class GoodBookDetailModel {

    var zanStatus = 0

    var coverList: List<String> = arrayListOf()

    var bookName = ""

    var recommendUserName = ""

    var recommendUserHead = ""

    var bookDescription = ""

    var readingCount = ""

    var zanCount = ""

}
