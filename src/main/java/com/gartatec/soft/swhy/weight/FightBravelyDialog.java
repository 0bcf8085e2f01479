/*
 * A popup that shows a points value as three separate digits over a remote image, with a close
 * button and a "sign" button. The Builder collects the image URL, the digit string and the cancel
 * flags, and build() copies them into a new dialog. onCreate then inflates the layout, applies the
 * cancel flags and binds the buttons in initView, and fills the image and digit views in
 * initShowData. The sign button does nothing unless a getAllIntegralListener has been set.
 */
package com.gartatec.soft.swhy.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;
import com.gartatec.soft.swhy.R;

/**
 * 功能：活动弹框，以三位数字展示积分
 */
public class FightBravelyDialog extends Dialog {

    private RelativeLayout rl_bg;
    private SimpleDraweeView image;
    private ImageView iv_close;
    private ImageView iv_sign;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;

    /**
     * Checked at click time, so it may be set before or after the dialog is shown; when null, sign
     * taps are ignored.
     */
    private getAllIntegralListener listener;

    private String mImageUrl;

    private int imgRes = 0;

    private String showHintStr = "";

    private boolean mCancelable = true;

    private boolean mCanceledOnTouchOutside = true;

    public interface getAllIntegralListener {
        void getAllIntegral();
    }

    public void setListener(getAllIntegralListener listener) {
        this.listener = listener;
    }

    /**
     * Only Builder.build calls this; values are copied once, so later changes to the Builder do
     * not reach an existing dialog.
     */
    private FightBravelyDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.all_dialog_style);
        imgRes = builder.imgRes;
        showHintStr = builder.showHintStr;
        mCancelable = builder.mCancelable;
        mImageUrl = builder.mImageUrl;
        mCanceledOnTouchOutside = builder.mCanceledOnTouchOutside;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fightbravely_dialog);
        initView();
        initShowData();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Applied in onCreate, so the flags take effect when the dialog is first shown rather than
        // at build time.
        setCancelable(mCancelable);
        setCanceledOnTouchOutside(mCanceledOnTouchOutside);

        rl_bg = findViewById(R.id.rl_bg);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        image = findViewById(R.id.image);
        iv_close = findViewById(R.id.iv_close);
        iv_sign = findViewById(R.id.iv_sign);

        iv_close.setOnClickListener(view -> {
            dismiss();
        });
        iv_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.getAllIntegral();
                }
            }
        });

    }

    /**
     * 展示数据
     */
    private void initShowData() {
        // The Builder default is an empty URL, which Fresco gets as is.
        Phoenix.with(image).load(mImageUrl);
        // Null or empty becomes "000"; this must run before the length checks, since a null value
        // would fail on length().
        if (TextUtils.isEmpty(showHintStr)) {
            showHintStr = "000";
        }
        // Left-pads to three characters, e.g. "7" becomes "007" and "42" becomes "042"; longer
        // strings are not trimmed, so "1234" shows only 1, 2 and 3.
        if (showHintStr.length() == 1) {
            showHintStr = "00" + showHintStr;
        }
        if (showHintStr.length() == 2) {
            showHintStr = "0" + showHintStr;
        }

        // After padding the string has at least three characters, so indices 0 to 2 always exist.
        char[] array = showHintStr.toCharArray();
        tv1.setText(String.valueOf(array[0]));
        tv2.setText(String.valueOf(array[1]));
        tv3.setText(String.valueOf(array[2]));

    }

    /**
     * 构建者
     */
    public static class Builder {

        private int imgRes = 0;

        private String showHintStr = "";

        private boolean mCancelable = true;

        private boolean mCanceledOnTouchOutside = true;

        private String mImageUrl = "";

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

        public Builder setmImageUrl(String mImageUrl) {
            this.mImageUrl = mImageUrl;
            return this;
        }

        /**
         * Does not show the dialog; the caller must call show(), which runs onCreate and builds
         * the views.
         */
        public FightBravelyDialog build(@NonNull Context context) {
            FightBravelyDialog dialog = new FightBravelyDialog(context, this);
            return dialog;
        }

    }
}
