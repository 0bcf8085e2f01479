/*
 * Confirmation dialog whose OK button dismisses the dialog and then calls the listener given at
 * construction, while cancel only dismisses it.
 */
package com.af.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lqr.audio.R;

/**
 * 删除录音确认框
 */
public class ShowHintDialog extends Dialog {

    private final OnDialogClickListener onDialogClickListener;

    public ShowHintDialog(@NonNull Context context, OnDialogClickListener onDialogClickListener) {
        super(context);
        this.onDialogClickListener = onDialogClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_hint_dialog_layout);
        findViewById(R.id.hint_cancel_tv).setOnClickListener(v -> dismiss());
        findViewById(R.id.hint_ok_tv).setOnClickListener(v -> {
            dismiss();
            // The listener is called without a null check, so the constructor must get a non-null
            // one.
            onDialogClickListener.onOkClick();
        });
    }

    /**
     * Callback for the OK button only; cancel has no callback.
     */
    public interface OnDialogClickListener {
        void onOkClick();
    }
}
