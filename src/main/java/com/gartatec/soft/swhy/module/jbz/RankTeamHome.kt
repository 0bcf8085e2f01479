/*
 * Response for one ranking page: team rows, user's team and period text.
 */
package com.gartatec.soft.swhy.module.jbz

class RankTeamHome {
    var allTeam: ArrayList<RankTeamModel>? = null

    var myTeam: RankTeamModel? = null

    var rangeTime: String = ""
}
