/*
 * A simple hint popup with an optional image and a single button whose text is the hint message.
 * The Builder collects the image resource, the message and the cancel flags, and build() copies
 * them into the dialog. onCreate inflates the layout, applies the cancel flags and binds the
 * button in initView, then sets the image and text in initShowData. Tapping the button only
 * dismisses the dialog.
 */
package com.gartatec.soft.swhy.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.gartatec.soft.swhy.R;

/**
 * 功能：带图片的提示弹框
 */
public class HaveImgHintDialog extends Dialog {

    private int imgRes = 0;

    private String showHintStr = "";

    private boolean mCancelable = true;

    private boolean mCanceledOnTouchOutside = true;

    private ImageView dialogHintIv;
    private Button dialogHintBt;

    /**
     * Private, so instances come only from Builder.build, which copies the Builder's values at
     * that moment.
     */
    private HaveImgHintDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.all_dialog_style);
        imgRes = builder.imgRes;
        showHintStr = builder.showHintStr;
        mCancelable = builder.mCancelable;
        mCanceledOnTouchOutside = builder.mCanceledOnTouchOutside;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_birthday_dialog);
        initView();
        initShowData();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // These run in onCreate, so they take effect on the first show() and not at build time.
        setCancelable(mCancelable);
        setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        dialogHintIv = findViewById(R.id.dialog_hint_iv);
        dialogHintBt = findViewById(R.id.dialog_hint_bt);


        dialogHintBt.setOnClickListener(v -> {
            //点击直接销毁
            dismiss();
        });
    }

    /**
     * 展示数据
     */
    private void initShowData() {
        // With 0, the Builder default, the image declared in the layout stays in place.
        if (imgRes > 0) {
            dialogHintIv.setImageResource(imgRes);
        }
        dialogHintBt.setText(showHintStr);

    }

    /**
     * 构建者
     */
    public static class Builder {

        private int imgRes = 0;

        private String showHintStr = "";

        private boolean mCancelable = true;

        private boolean mCanceledOnTouchOutside = true;

        public Builder setImgRes(int res) {
            imgRes = res;
            return this;
        }

        public Builder setShowHintStr(String str) {
            showHintStr = str;
            return this;
        }

        public Builder setMCancelable(boolean mCancelable) {
            this.mCancelable = mCancelable;
            return this;
        }

        public Builder setMCanceledOnTouchOutside(boolean mCanceledOnTouchOutside) {
            this.mCanceledOnTouchOutside = mCanceledOnTouchOutside;
            return this;
        }

        /**
         * Returns an unshown dialog; calling show() triggers onCreate and fills the views.
         */
        public HaveImgHintDialog build(@NonNull Context context) {
            HaveImgHintDialog dialog = new HaveImgHintDialog(context, this);
            return dialog;
        }

    }
}
