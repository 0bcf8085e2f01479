/*
 * Home summary holding step and points as text; step may be null.
 */
package com.gartatec.soft.swhy.module.jbz

class JbzHomeModel {
    var step: String? = ""
    var points: String = ""
}
