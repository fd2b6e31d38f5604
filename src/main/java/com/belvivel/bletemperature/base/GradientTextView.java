/*
 * Draws its text through a horizontal LinearGradient on the text paint. While flashing, it shifts
 * the gradient by a fifth of the view width every 100 ms, so a transparent stripe sweeps across
 * the text. onSizeChanged builds the shader and matrix once, at the first non-zero width; onDraw
 * moves the matrix and schedules the next frame; setFlash swaps in an all-white or a striped
 * gradient. Until the view is sized, mGradientMatrix is null and onDraw does not animate.
 */
package com.belvivel.bletemperature.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientTextView extends AppCompatTextView {

    private Paint mPaint;

    private LinearGradient mLinearGradient;

    private Matrix mGradientMatrix;

    private int mViewWidth;

    private int mTranslate;

    private boolean isFlash = true;

    public GradientTextView(Context context) {
        super(context);
    }

    public boolean isFlash() {
        return isFlash;
    }

    /**
     * Before the first sizing, mViewWidth is 0 and mPaint is null, so the gradient built here is
     * not attached; onSizeChanged later builds its own from isFlash.
     */
    public void setFlash(boolean flash) {
        isFlash = flash;
        if (!isFlash) {
            mLinearGradient = new LinearGradient(0, 0, mViewWidth, 0,
                    new int[]{0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF},
                    null, Shader.TileMode.CLAMP);
        } else {
            mLinearGradient = new LinearGradient(0, 0, mViewWidth, 0,
                    new int[]{0xFFFFFFFF, 0x00999999, 0xFFFFFFFF},
                    null, Shader.TileMode.CLAMP);
        }
        // attach the new gradient and restart drawing once the view is sized
        if (mPaint != null) {
            mPaint.setShader(mLinearGradient);
            invalidate();
        }
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width is latched at the first non-zero size; later resizes keep the gradient built
        // for that width.
        if (mViewWidth == 0) {
            mViewWidth = getMeasuredWidth();
            if (mViewWidth > 0) {
                mPaint = getPaint();
                // CLAMP extends the opaque white end stops beyond the view, so only the
                // transparent middle stop shows as a moving stripe. It is white too when
                // flashing was turned off before this first size.
                mLinearGradient = new LinearGradient(0, 0, mViewWidth, 0,
                        new int[]{0xFFFFFFFF, isFlash ? 0x00999999 : 0xFFFFFFFF, 0xFFFFFFFF},
                        null, Shader.TileMode.CLAMP);
                mPaint.setShader(mLinearGradient);
                mGradientMatrix = new Matrix();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isFlash && mGradientMatrix != null) {
            // Worked example, width 500: each frame adds 100, giving 100, 200 … 1000; then 1100
            // exceeds 1000 and resets to -500. When isFlash is false no frame is reposted, so the
            // loop restarts only through another invalidate.
            mTranslate += mViewWidth / 5;
            if (mTranslate > 2 * mViewWidth) {
                mTranslate = -mViewWidth;
            }
            mGradientMatrix.setTranslate(mTranslate, 0);
            mLinearGradient.setLocalMatrix(mGradientMatrix);
            postInvalidateDelayed(100);
        }
    }

}
