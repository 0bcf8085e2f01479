/*
 * Points record: type code, amount, time and description.
 */
package com.gartatec.soft.swhy.module.jbz

class IntegralModel {
    var type = 0
    var points = 0
    var time = ""
    var desc = ""
}
