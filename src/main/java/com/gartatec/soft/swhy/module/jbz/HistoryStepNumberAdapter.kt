/*
 * Draws one history-step row: a type-dependent left icon and count color, the day, the step count,
 * and a strip of ten dot images whose first step/1500 dots are lit. The dot strip is rebuilt from
 * scratch on every bind.
 */
package com.gartatec.soft.swhy.module.jbz

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.custom.baselib.utils.DensityUtil
import com.gartatec.soft.swhy.R

class HistoryStepNumberAdapter(dataList: List<HistoryStepNumberModel>):BaseQuickAdapter<HistoryStepNumberModel,BaseViewHolder>(R.layout.layout_step_number_item,dataList) {

    override fun convert(helper: BaseViewHolder, item: HistoryStepNumberModel?) {

        //步数/1500 则为需要展示的步长点数
        val litDotCount= item?.let { it.step/1500 }?:0
        //按类型设置左侧图标及步数颜色
        when(item?.type){
            // Type 2 uses the active left icon and a highlight text color; type 1 uses the normal
            // ones.
            2  ->{
                helper.setImageResource(R.id.iv_left,R.mipmap.step_left_icon_act)
                helper.setTextColor(R.id.item_count,Color.parseColor("#FFAF31"))
            }
            1 ->{
                helper.setImageResource(R.id.iv_left, R.mipmap.step_left_icon_normal)
                helper.setTextColor(R.id.item_count,Color.parseColor("#6CC6FF"))
            }
        }
       //获取父布局
        with(helper.getView<LinearLayout>(R.id.item_container)){
           // 移除全部子View后重新添加10个点
          removeAllViews()
           // Clearing first keeps a recycled row from stacking another ten dots onto the previous
           // item's.
           for (index  in 0..9){
               val imageView = ImageView(mContext)
               val layoutParams = ViewGroup
                   .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                       .LayoutParams.WRAP_CONTENT)
               imageView.layoutParams = layoutParams
               // Integer division sets how many dots lead: 4600 steps gives 3 lit dots, 1499 gives
               // none, and anything from 15000 up lights all ten.
               if (litDotCount>0 && index<litDotCount){
                   val id =  if (item?.type ==2)  R.mipmap.step_item_icon_act else R.mipmap.step_item_icon_normal
                   imageView.setImageResource(id)
               }else{
                   imageView.setImageResource( R.mipmap.step_item_icon)
               }
               // A 3dp right padding spaces the dots apart.
               imageView.setPadding(0, 0, DensityUtil.dp2px(mContext, 3f), 0)
               addView(imageView)
           }
        }

        helper.setText(R.id.item_date,item?.day)
        helper.setText(R.id.item_count,item?.step.toString())

    }

}
