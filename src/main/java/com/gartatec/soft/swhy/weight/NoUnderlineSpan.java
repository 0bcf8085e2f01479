/*
 * A span that keeps link text in the paint's link color but draws it without an underline.
 */
package com.gartatec.soft.swhy.weight;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 功能：自定义超链接样式去掉下划线
 */
public class NoUnderlineSpan extends UnderlineSpan {
    @Override
    public void updateDrawState(TextPaint tp) {
        // Uses the paint's link color so the text still looks like a link.
        tp.setColor(tp.linkColor);
        tp.setUnderlineText(false);
    }
}
