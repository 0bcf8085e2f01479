/*
 * Banner subclass that adds no behavior but keeps all three view constructors, so it can be built
 * in code or inflated from XML, with or without a default style.
 */
package com.gartatec.soft.swhy.weight;

import android.content.Context;
import android.util.AttributeSet;

import com.youth.banner.Banner;

/**
 * 功能：首页顶部轮播图
 */
public class CustomBanner extends Banner {

    public CustomBanner(Context context) {
        super(context);
    }

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
