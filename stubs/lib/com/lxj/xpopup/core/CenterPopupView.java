// Stand-in for XPopup: only the members this app calls. Content centred, at most 80% of the
// screen wide.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
        implContainer.maxWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
    }

    /** The built-in popups' white rounded card, padded in dp. */
    protected LinearLayout whiteCard(float dp, int left, int top, int right, int bottom) {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding((int) (left * dp), (int) (top * dp), (int) (right * dp), (int) (bottom * dp));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(10 * dp);
        box.setBackground(background);
        return box;
    }

    /** The built-in popups' bold centred title, hidden when empty. */
    protected TextView titleView(CharSequence title, int sp) {
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        return titleView;
    }
}
