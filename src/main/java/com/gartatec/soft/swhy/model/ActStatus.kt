/*
 * Holds six text fields that all default to empty strings, flag-like ones included.
 */
package com.gartatec.soft.swhy.model

class ActStatus {
    var id = ""
    var isForce = ""
    var isShow = ""
    var showImg = ""
    var jumpUrl = ""
    var title = ""
}
