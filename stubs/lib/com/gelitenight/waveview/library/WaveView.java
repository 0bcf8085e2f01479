// Stand-in for WaveView (gelitenight): only the members this app calls. Fills the circle with
// two sine waves (behind and front colour) up to the water level; the caller animates the
// shift and amplitude.
package com.gelitenight.waveview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {
    /**
     * Only CIRCLE exists in this stub, and onDraw always clips to a circle; the library's
     * ShapeType also has SQUARE.
     */
    public enum ShapeType {
        CIRCLE
    }

    private float mWaterLevelRatio = 0.5f;
    private float mAmplitudeRatio = 0.05f;
    private float mWaveShiftRatio = 0f;
    private boolean mShowWave;
    private int mBehindWaveColor = Color.parseColor("#2840D3FF");
    private int mFrontWaveColor = Color.parseColor("#3C40D3FF");
    private ShapeType mShapeType = ShapeType.CIRCLE;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private final Path mWave = new Path();

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getWaterLevelRatio() {
        return mWaterLevelRatio;
    }

    /** 0 empty, 1 full. */
    public void setWaterLevelRatio(float waterLevelRatio) {
        if (mWaterLevelRatio != waterLevelRatio) {
            mWaterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    /** Wave height as a share of the view's height. */
    public void setAmplitudeRatio(float amplitudeRatio) {
        if (mAmplitudeRatio != amplitudeRatio) {
            mAmplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    /** Horizontal shift as a share of one wave length (0..1). */
    public void setWaveShiftRatio(float waveShiftRatio) {
        if (mWaveShiftRatio != waveShiftRatio) {
            mWaveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    public void setShowWave(boolean showWave) {
        mShowWave = showWave;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        mBehindWaveColor = behindWaveColor;
        mFrontWaveColor = frontWaveColor;
        invalidate();
    }

    public ShapeType getShapeType() {
        return mShapeType;
    }

    public void setShapeType(ShapeType shapeType) {
        mShapeType = shapeType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mShowWave || getWidth() == 0 || getHeight() == 0) return;
        float w = getWidth();
        float h = getHeight();
        canvas.save();
        mClip.reset();
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.clipPath(mClip);
        drawWave(canvas, w, h, mWaveShiftRatio + 0.25f, mBehindWaveColor);
        drawWave(canvas, w, h, mWaveShiftRatio, mFrontWaveColor);
        canvas.restore();
    }

    private void drawWave(Canvas canvas, float w, float h, float shift, int color) {
        float level = h * (1f - mWaterLevelRatio);
        float amplitude = h * mAmplitudeRatio;
        mWave.reset();
        mWave.moveTo(0, h);
        for (float x = 0; x <= w; x += 2) {
            double angle = 2 * Math.PI * (x / w + shift);
            mWave.lineTo(x, level + (float) (amplitude * Math.sin(angle)));
        }
        mWave.lineTo(w, level + (float) (amplitude * Math.sin(2 * Math.PI * (1 + shift))));
        mWave.lineTo(w, h);
        mWave.close();
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mWave, mPaint);
    }
}
