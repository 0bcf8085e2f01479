/*
 * Shows the publish-success screen with a title and a back button that finishes the activity.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import android.widget.Checkable
import android.widget.TextView
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.lastClickTime

class PublishRecommendSuccessActivity : BaseActivityImpl() {

    override fun getContentRes(): Int = R.layout.layout_publish_recommend_success
    override fun isShowBack(): Boolean = true
    override fun initData() {
    }

    override fun init() {
        setTitle("发布成功")
        val btnBack = findViewById<TextView>(R.id.btn_back)
        // 防止800毫秒内重复点击
        btnBack.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A tap counts only if more than 800 ms have passed since the last accepted tap. For
            // example, taps at 1000 and 1500 ms are 500 ms apart, so the second is ignored; a
            // Checkable view skips this check.
            if (currentTimeMillis - btnBack.lastClickTime > 800L || btnBack is Checkable) {
                btnBack.lastClickTime = currentTimeMillis
                finish()
            }
        }
    }

    override fun errorClickCallback() {
    }

    override fun emptyClickCallback() {
    }
}
