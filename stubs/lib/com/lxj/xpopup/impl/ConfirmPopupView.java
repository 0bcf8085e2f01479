// Stand-in for XPopup: only the members this app calls. Title, content and cancel/confirm
// buttons, built in code.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    private final CharSequence title;
    private final CharSequence content;
    private final CharSequence cancelText;
    private final CharSequence confirmText;
    private final boolean isHideCancel;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, boolean isHideCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.isHideCancel = isHideCancel;
    }

    public ConfirmPopupView setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        Context context = getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout box = whiteCard(dp, 20, 20, 20, 8);
        box.addView(titleView(title, 18));

        // The content view is always added with its padding, even when content is empty, unlike
        // XPopup, which hides an empty content view.
        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setTextColor(Color.parseColor("#444444"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setPadding(0, (int) (12 * dp), 0, (int) (12 * dp));
        box.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancelView = button(context, cancelText, Color.parseColor("#666666"), dp);
        cancelView.setVisibility(isHideCancel ? GONE : VISIBLE);
        // Cancel dismisses only when autoDismiss is true, unlike XPopup, where the cancel button
        // always dismisses and only confirm follows autoDismiss.
        cancelView.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onCancel();
            if (popupInfo.autoDismiss) dismiss();
        });
        TextView confirmView = button(context, confirmText, XPopup.getPrimaryColor(), dp);
        confirmView.setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.onConfirm();
            if (popupInfo.autoDismiss) dismiss();
        });
        buttons.addView(cancelView);
        buttons.addView(confirmView);
        box.addView(buttons);

        implContainer.addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        implContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private static TextView button(Context context, CharSequence text, int color, float dp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, (int) (12 * dp), 0, (int) (12 * dp));
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }
}
