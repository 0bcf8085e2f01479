/*
 * Holds one ranking response: all ranked people plus the user's own entry.
 */
package com.gartatec.soft.swhy.module.jbz

class RankPersonHome {
    // 全部排名
    var allPerson: ArrayList<RankPersonModel>? = null

    // 自己的排名
    var myPerson: RankPersonModel? = null
}
