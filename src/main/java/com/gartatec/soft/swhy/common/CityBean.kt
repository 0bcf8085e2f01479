/*
 * Holds a city name and its area names, read as the children of a JsonBean entry.
 */
package com.gartatec.soft.swhy.common

class CityBean {
    var name: String = ""
    var area: java.util.ArrayList<String>? = null
}
