/*
 * Shows a dialog built from layout_hint_audio whose OK view closes it and then reports the tap to
 * the listener given at construction. The view is looked up in onCreate, so the click handling
 * exists only once the dialog has been shown.
 */
package com.gartatec.soft.swhy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gartatec.soft.swhy.R;

/**
 * 提示录音对话框
 */
public class HintDialog extends Dialog {

    private TextView okTv;

    private OnDialogListener onDialogListener;

    public HintDialog(@NonNull Context context, OnDialogListener onDialogListener) {
        super(context);
        this.onDialogListener = onDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hint_audio);
        initView();
    }

    private void initView() {
        okTv = findViewById(R.id.dialog_ok_tv);

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the callback runs, so onOk is called after the
                // close has been requested.
                dismiss();
                onDialogListener.onOk();

            }
        });

    }

    public interface OnDialogListener{
        void onOk();
    }

}
