/*
 * Holds one banner entry; strings default empty and type to zero.
 */
package com.gartatec.soft.swhy.module.home

class BannerModel {

    var type: Int = 0

    var cover: String = ""
    var id: String = ""
    var targetId: String = ""
    var title: String = ""
    var jumpUrl: String = ""

}
