/*
 * Shows the sort options as a partial-shadow popup with a three-column grid of choices. A tap
 * marks only the tapped option as selected, redraws the grid, hands that option to the callback
 * and closes the popup. The selection flags are written straight into the model objects of the
 * list passed in, so the caller sees the same selection the next time it opens the dialog.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.swhy.R
import com.lxj.xpopup.impl.PartShadowPopupView

class GoodBookRecommendHomeSortDialog(context: Context, private val data: List<GoodBookRecommendSortTypeModel>, private val callBack: (GoodBookRecommendSortTypeModel) -> Unit) : PartShadowPopupView(context){

    private lateinit var rv: RecyclerView
    private lateinit var adapter: GoodBookRecommendSortTypeAdapter

    override fun getImplLayoutId(): Int {
        return R.layout.layout_good_book_recommend_home_select_dialog
    }

    override fun onCreate() {
        super.onCreate()

        rv = findViewById(R.id.rv_type)


        rv.layoutManager = GridLayoutManager(context, 3)

        adapter = GoodBookRecommendSortTypeAdapter(data)
        // Every flag is cleared before the tapped one is set, so exactly one option stays
        // selected. The callback runs before dismiss.
        adapter.setOnItemClickListener { _, _, position ->
            data.forEach {
                it.isSelect = false
            }
            data[position].isSelect = true
            adapter.setNewData(data)

            callBack.invoke(data[position])

            dismiss()
        }
        rv.adapter = adapter

    }
}
