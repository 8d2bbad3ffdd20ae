package com.yanzhenjie.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for com.yanzhenjie.loading.LoadingView (com.yanzhenjie:loading 1.0.2, which
 * recyclerview-swipe 1.1.4 and CustomLoadMore use, is not served). Draws three circles in a row,
 * one in each colour given to setCircleColors. Its callers use only the constructors,
 * setCircleColors and the View methods.
 */
public class LoadingView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] mColors = {0x55777777, 0xB1777777, 0xFF777777};

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setCircleColors(int color1, int color2, int color3) {
        mColors[0] = color1;
        mColors[1] = color2;
        mColors[2] = color3;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrapped size: three 8dp circles with 6dp between them, plus padding.
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (36 * density + 0.5f) + getPaddingLeft() + getPaddingRight();
        int height = (int) (8 * density + 0.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each circle gets a third of the width and fills two thirds of it, within the height.
        float cell = width / 3f;
        float radius = Math.min(cell * 2 / 3, height) / 2f;
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < 3; i++) {
            mPaint.setColor(mColors[i]);
            canvas.drawCircle(getPaddingLeft() + cell * i + cell / 2f, cy, radius, mPaint);
        }
    }
}
