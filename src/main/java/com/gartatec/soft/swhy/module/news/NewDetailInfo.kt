/*
 * Carries one news item's detail, including its like, collect and share fields, with data-class
 * equality and copy.
 */
package com.gartatec.soft.swhy.module.news

/**
 * No parameter has a default, so all seventeen must be passed.
 */
data class NewDetailInfo (
    var author: String,
    var content: String,
    var hitNum: Int,
    var id: String,
    var infoType: String,
    var isAlreadyCollect: Boolean,
    var isAlreadyLike: Boolean,
    var isCollect: Boolean,
    var isLike: Boolean,
    var isShare: Boolean,
    var roundup: String,
    var title: String,
    var updateTime: String,
    var shareUrl: String,
    var shareTitle: String,
    var sharePicture: String,
    var shareDescribe: String
)
