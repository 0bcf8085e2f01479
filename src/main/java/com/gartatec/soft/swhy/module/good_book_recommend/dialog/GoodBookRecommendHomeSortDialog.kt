/*
 * Shows a drop-down popup with every sort type in a single grid row. A click marks that type as
 * the only selected one, hands it to the caller and closes the popup. The models in the caller's
 * list are changed in place, so the selection flag is still set the next time the same list is
 * shown.
 */
package com.gartatec.soft.swhy.module.good_book_recommend.dialog

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.module.good_book_recommend.adapter.GoodBookRecommendSortTypeAdapter
import com.gartatec.soft.swhy.module.good_book_recommend.bean.GoodBookRecommendSortTypeModel
import com.lxj.xpopup.impl.PartShadowPopupView

class GoodBookRecommendHomeSortDialog(context: Context, private val data: MutableList<GoodBookRecommendSortTypeModel>, private val callBack:(GoodBookRecommendSortTypeModel)->Unit) : PartShadowPopupView(context) {
    private lateinit var rv:RecyclerView
    private lateinit var adapter: GoodBookRecommendSortTypeAdapter

    override fun getImplLayoutId(): Int {
        return R.layout.layout_good_book_recommend_home_select_dialog
    }

    override fun onCreate() {
        super.onCreate()
        rv = findViewById(R.id.rv_type)
        // The span count equals the number of types, so all of them share one row (three types
        // give three columns). The list must hold at least one type, because the span count has to
        // be positive.
        rv.layoutManager = GridLayoutManager(context, data.size)
        adapter = GoodBookRecommendSortTypeAdapter(data)
        adapter.setOnItemClickListener{ _: BaseQuickAdapter<Any, BaseViewHolder>, _: View, position:Int ->
            // single selection: clear all, then mark the clicked one
            data.forEach {
                it.isSelect = false
            }
            data[position].isSelect = true
            // The same list instance is handed back, so the new flags are redrawn for every row.
            adapter.setNewData(data)
            // The callback gets the clicked model after its flag is already set, and runs before
            // the popup is dismissed.
            callBack.invoke(data[position])
            dismiss()
        }
        rv.adapter = adapter
    }
}
