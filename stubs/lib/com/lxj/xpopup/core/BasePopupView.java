// Stand-in for XPopup: only the members this app calls. The popup fills a full-screen
// translucent Dialog, dims the screen and holds the content from getImplLayoutId().
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    /** Holds the popup's own content; clamps its size to maxWidth/maxHeight when they are set. */
    protected final ImplContainer implContainer;
    /** The dim colour is drawn from this y (in this view) down to the bottom. */
    protected int shadowTop = 0;
    private final Paint shadowPaint = new Paint();
    private Dialog dialog;
    private boolean created = false;
    private Runnable afterDismiss;

    public BasePopupView(Context context) {
        super(context);
        shadowPaint.setColor(Color.parseColor("#80000000"));
        implContainer = new ImplContainer(context);
        implContainer.setClickable(true);
        addView(implContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (popupInfo.dismissOnTouchOutside) dismiss();
        });
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, after the content is in place and before the popup is first shown. */
    protected void onCreate() {
    }

    /** Called after the dialog is on screen, to place the content (see PartShadowPopupView). */
    protected void doAfterShow() {
    }

    /**
     * Shows at once with no animation, unlike XPopup, which by default animates popups in and out
     * (centre popups scale and fade). dismiss() here likewise closes with no animation.
     */
    public BasePopupView show() {
        if (dialog != null && dialog.isShowing()) return this;
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), implContainer, true);
            }
            if (popupInfo.maxHeight > 0) implContainer.maxHeight = popupInfo.maxHeight;
            onCreate();
            dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener((DialogInterface d) -> {
                Runnable runnable = afterDismiss;
                afterDismiss = null;
                if (runnable != null) runnable.run();
            });
        }
        dialog.setCancelable(popupInfo.dismissOnBackPressed);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | (popupInfo.autoOpenSoftInput ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN));
        }
        dialog.show();
        post(this::doAfterShow);
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (afterDismiss != null) {
            Runnable runnable = afterDismiss;
            afterDismiss = null;
            runnable.run();
        }
    }

    /** Dismisses the popup and runs the runnable once it is gone. */
    public void dismissWith(Runnable runnable) {
        afterDismiss = runnable;
        dismiss();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawRect(0, shadowTop, getWidth(), getHeight(), shadowPaint);
        super.dispatchDraw(canvas);
    }

    /** A FrameLayout that measures no wider than maxWidth and no taller than maxHeight. */
    protected static class ImplContainer extends FrameLayout {
        int maxWidth = 0;
        int maxHeight = 0;

        ImplContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(clamp(widthMeasureSpec, maxWidth), clamp(heightMeasureSpec, maxHeight));
        }

        private static int clamp(int spec, int max) {
            if (max <= 0) return spec;
            int mode = MeasureSpec.getMode(spec);
            int size = MeasureSpec.getSize(spec);
            if (mode == MeasureSpec.UNSPECIFIED) return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
            return MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
        }
    }
}
