// Stand-in for SmartRefreshLayout 1.x: only the members this app calls.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The classic header/footer body: an arrow image beside a one-line state text. */
public abstract class InternalClassics<T extends InternalClassics> extends LinearLayout {

    protected ImageView mArrowView;
    protected TextView mTitleText;

    public InternalClassics(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = dp(16);
        setPadding(0, pad, 0, pad);
        mArrowView = new ImageView(context);
        // The arrow starts hidden with no image and there is no progress spinner, unlike
        // SmartRefreshLayout, whose classic header and footer draw a default arrow and a spinner.
        mArrowView.setVisibility(View.GONE);
        LayoutParams arrowParams = new LayoutParams(dp(20), dp(20));
        arrowParams.rightMargin = dp(20);
        addView(mArrowView, arrowParams);
        mTitleText = new TextView(context);
        mTitleText.setTextColor(0xff666666);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    protected int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    /** Shows the text of the current state; the arrow shows only while pulling. */
    public void setTitle(CharSequence text, boolean showArrow, boolean arrowUp) {
        mTitleText.setText(text);
        mArrowView.setVisibility(showArrow && mArrowView.getDrawable() != null ? View.VISIBLE : View.GONE);
        mArrowView.setRotation(arrowUp ? 180 : 0);
    }

    public T setTextSizeTitle(float size) {
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return self();
    }

    public T setArrowResource(int resId) {
        mArrowView.setImageResource(resId);
        return self();
    }

    public T setDrawableSize(float dp) {
        LayoutParams params = (LayoutParams) mArrowView.getLayoutParams();
        params.width = params.height = dp(dp);
        mArrowView.setLayoutParams(params);
        return self();
    }

    public T setDrawableMarginRight(float dp) {
        LayoutParams params = (LayoutParams) mArrowView.getLayoutParams();
        params.rightMargin = dp(dp);
        mArrowView.setLayoutParams(params);
        return self();
    }
}
