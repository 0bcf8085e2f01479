/*
 * Binds each ServiceInfo to a grid cell by setting only its image resource; title, status and URL
 * are not shown, and a null item leaves the cell untouched.
 */
package com.gartatec.soft.swhy.module.service

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartatec.soft.swhy.R

class ServiceAdapter(dataList: List<ServiceInfo>) : BaseQuickAdapter<ServiceInfo, BaseViewHolder>(R.layout.layout_service_item, dataList) {

    override fun convert(helper: BaseViewHolder, item: ServiceInfo?) {
        item?.let {
            helper.getView<ImageView>(R.id.service_menu_iv).setImageResource(it.imgRes)
        }
    }
}
