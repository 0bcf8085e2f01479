package com.gartatec.soft.swhy.module.home

/**
 * 坚持天数的bean
 */
data class FightingInfo(
    var days: Int,
    var image: String,

)
