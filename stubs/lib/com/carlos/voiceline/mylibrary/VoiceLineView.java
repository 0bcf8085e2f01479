// Stand-in for VoiceLine (carlos): only the members this app calls. A horizontal line that
// swings as a sine wave whose height follows the last volume (0..100) and eases back to flat.
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class VoiceLineView extends View {
    private static final float MAX_VOLUME = 100f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /** Current drawn height, 0..1 of half the view's height. */
    private float mLevel = 0f;
    private float mTarget = 0f;
    private float mPhase = 0f;

    public VoiceLineView(Context context) {
        super(context);
        init();
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Colour and stroke are fixed here, and the attributes passed to the constructors are never
     * read. The library's view takes its colours and other settings from XML attributes.
     */
    private void init() {
        mPaint.setColor(Color.parseColor("#FF4081"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setVolume(int volume) {
        mTarget = Math.max(0f, Math.min(volume, MAX_VOLUME)) / MAX_VOLUME;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float mid = h / 2f;
        mLevel += (mTarget - mLevel) * 0.3f;
        mTarget *= 0.9f;
        mPhase += 0.3f;
        float amplitude = mid * 0.9f * mLevel;
        mPath.reset();
        mPath.moveTo(0, mid);
        for (float x = 0; x <= w; x += 2) {
            // fades out towards both ends
            float edge = (float) Math.sin(Math.PI * x / w);
            mPath.lineTo(x, mid + edge * amplitude * (float) Math.sin(x / w * 4 * Math.PI + mPhase));
        }
        canvas.drawPath(mPath, mPaint);
        if (mLevel > 0.01f || mTarget > 0.01f) postInvalidateDelayed(30);
    }
}
