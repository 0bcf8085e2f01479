/*
 * Holds one information-list entry as Gson parses it. Fields marked @SerializedName take the
 * server keys (id, title, coverType and so on), and unmarked fields are matched by their own
 * names. showType carries the server's coverType and picks the row layout, because each
 * InformationProvider returns one SHOW_TYPE_* value from viewType. The activity_* and introduction
 * fields serve the custom OTHER_TYPE_* rows.
 */
package com.gartatec.soft.swhy.module.information

import com.google.gson.annotations.SerializedName

class InformationModel {

    /*不同展示方式*/
    companion object{
        /** 类型0 */
        const val SHOW_TYPE_05 = 0
        /** 类型1 */
        const val SHOW_TYPE_04 = 1
        /** 类型2 */
        const val SHOW_TYPE_01 = 2
        /** 类型3 */
        const val SHOW_TYPE_03 = 3
        /** 类型4 */
        const val SHOW_TYPE_02 = 4

        /** 自定义类型-近期热门活动 */
        const val OTHER_TYPE_1 = -1
        /** 自定义类型-乐活混洗*/
        const val OTHER_TYPE_2 = -2
    }

    @SerializedName("id")
    var newsId: String                      = ""        // 新闻ID
    @SerializedName("title")
    var newsTitle: String                   = ""        // 新闻标题
    @SerializedName("content")
    var newsContent: String                 = ""        // 新闻内容
    @SerializedName("thumbupNum")
    var newsZanCount: String                = ""        // 新闻点赞数
    @SerializedName("hitNum")
    var newsLookCount: String               = ""        // 新闻点击数
    @SerializedName("jumpUrl")
    var newsDetailUrl: String               = ""        // 新闻详情地址
    @SerializedName("coverPath1st")
    var homeCover: String                   = ""        // 新闻大图

    @SerializedName("coverType")
    var showType: Int                       = 2         // 新闻展示方式，取值见 SHOW_TYPE_*

    var updateTime: String                  = ""        // 新闻的更新时间

    var newsCovers                          : Array<String>?= null    // 新闻封面

    var infoType : Int                      = 0
    var level    : Int                      = 0


    var activity_bg_url                     : String = ""    // 活动-封面
    var activity_title                      : String = ""    // 活动-标题
    var activity_content                    : String = ""    // 活动-主题
    var activity_address                    : String = ""    // 活动-地址
    var activity_contact_name               : String = ""    // 活动-联系人
    var activity_contact_phone              : String = ""    // 活动-联系电话
    var activity_des                        : String = ""    // 活动-描述

    var introduction                        : String = ""    // 乐活混洗-介绍


}
