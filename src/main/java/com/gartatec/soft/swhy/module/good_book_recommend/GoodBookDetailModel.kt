/*
 * Holds one book's detail fields, all with empty-string, empty-list or zero defaults.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

class GoodBookDetailModel {
    var zanStatus: Int = 0
    /**
     * Cover entries may be null.
     */
    var coverList: MutableList<String?> = mutableListOf()
    var bookName: String = ""
    var recommendUserName: String = ""
    var recommendUserHead: String = ""
    var bookDescription: String = ""
    var readingCount: String = ""
    var zanCount: String = ""
}
