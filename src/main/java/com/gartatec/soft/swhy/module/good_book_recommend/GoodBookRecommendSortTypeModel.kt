/*
 * Holds a sort option: its label, its selection flag and its sort key.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

class GoodBookRecommendSortTypeModel(var typeName: String, var isSelect: Boolean, var sortType: String)
