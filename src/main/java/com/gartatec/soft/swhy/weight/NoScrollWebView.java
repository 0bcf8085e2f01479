/*
 * A WebView that measures to its full content height, so it can sit inside a ScrollView and let
 * the outer view do all the scrolling. Only onMeasure is changed; the four constructors pass
 * straight to WebView.
 */
package com.gartatec.soft.swhy.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 *功能：自定义High的WebView，使其在嵌套ScrollView使用
 */
public class NoScrollWebView extends WebView {

    @SuppressLint("NewApi")
    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollWebView(Context context) {
        super(context);
    }

    /*
     * 重写onMeasure方法
     * */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits;
        // Integer.MAX_VALUE >> 2 gives 536870911, the largest such size, and AT_MOST lets the view
        // grow as tall as its content.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);//将整数设置成“右移2位”，自动适配高度
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
