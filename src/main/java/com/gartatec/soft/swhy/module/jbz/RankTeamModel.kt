/*
 * One team's ranking entry; every value, including percent and rank, is a string.
 */
package com.gartatec.soft.swhy.module.jbz

class RankTeamModel {

    var name: String? = ""

    // 百分比(即完成率) 如：95
    var reachPercent: String = ""

    // 排名(用于我的排名数据展示)
    var rank: String = ""

    // 平均步数
    var avgSteps: String? = ""
}
