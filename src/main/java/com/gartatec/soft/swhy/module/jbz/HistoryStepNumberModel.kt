/*
 * Plain holder pairing a step count, a type code and a day.
 */
package com.gartatec.soft.swhy.module.jbz

class HistoryStepNumberModel {
    var step = 0

    var type = -1

    var day = ""
}
