/*
 * Same banner loader as the belt one, but its SimpleDraweeView shows the head-banner placeholder
 * until Phoenix loads the path.
 */
package com.gartatec.soft.swhy.common

import android.content.Context
import android.widget.ImageView

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R
import com.youth.banner.loader.ImageLoader

class FrescoImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // Only views made by createImageView can be cast here.
        Phoenix.with((imageView as SimpleDraweeView)).load(path.toString())
    }

    override fun createImageView(context: Context?): ImageView {
        return SimpleDraweeView(context).apply {
            hierarchy.run {
                setPlaceholderImage(R.drawable.loading_head_banner, ScalingUtils.ScaleType.FOCUS_CROP)
                actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP
            }
        }
    }
}
