/*
 * Bottom share dialog built through Builder: the first button calls onLeftButtonClicked, the
 * second calls onRightButtonClicked, and cancel only closes the dialog. Every button dismisses the
 * dialog before calling back. Without a listener, the buttons just close the dialog.
 */
package com.gartatec.soft.swhy.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.gartatec.soft.swhy.R;

/**
 * 功能：微信分享弹框，左边朋友圈，右边微信好友
 */
public class ShareDialog extends Dialog {

    private InfoDialogListener onDialogClick;

    /**
     * Private, so instances come only from Builder.build. The listener is copied here, so later
     * Builder changes do not reach this dialog.
     */
    private ShareDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.all_dialog_style);
        onDialogClick = builder.onDialogClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_dialog);
        Window window = getWindow();
        if (window != null) {
            // Anchors the dialog to the bottom edge at full screen width, with its height taken
            // from its content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.share_timeline_tv).setOnClickListener(v -> {
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onLeftButtonClicked();
            }
        });
        findViewById(R.id.share_session_tv).setOnClickListener(v -> {
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onRightButtonClicked();
            }
        });
        findViewById(R.id.share_cancel_tv).setOnClickListener(v -> dismiss());
    }

    /**
     * 构建者
     */
    public static class Builder {

        private InfoDialogListener onDialogClick;

        public Builder setOnDialogClick(InfoDialogListener listener) {
            onDialogClick = listener;
            return this;
        }

        /**
         * Each call makes a new dialog with the current listener, so the builder can be reused.
         */
        public ShareDialog build(@NonNull Context context) {
            return new ShareDialog(context, this);
        }
    }
}
