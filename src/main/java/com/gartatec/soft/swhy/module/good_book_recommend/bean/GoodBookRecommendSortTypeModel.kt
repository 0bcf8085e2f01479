/*
 * Describes one sort option: its label, whether it is selected, and its sort key.
 */
package com.gartatec.soft.swhy.module.good_book_recommend.bean

class GoodBookRecommendSortTypeModel(
    var typeName: String,
    var isSelect: Boolean,
    var sortType: String
)
