/*
 * Top-level picker entry that shows name as its text and holds its nested cities in city.
 */
package com.gartatec.soft.swhy.common

import com.contrarywind.interfaces.IPickerViewData

class JsonBean : IPickerViewData {
    var name: String = ""
    var city: java.util.ArrayList<CityBean>? = null

    override fun getPickerViewText(): String {
        return name
    }
}
