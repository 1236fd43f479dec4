/*
 * Every touch is added to one path, which onDraw paints on white; getSignature renders the same
 * drawing into a bitmap.
 */
package com.alrorex.android.navigation.tasks_navigation.take_signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad that draws the strokes of a finger, and gives them as a picture.
 */
public class SignatureView extends View {
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger-down starts a new stroke. Every other action, move and up alike, draws a
        // line to the touch point, so strokes pile up in the one path.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPath.moveTo(event.getX(), event.getY());
        } else {
            mPath.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The white fill goes into the bitmap too, so the picture has no transparent background.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(mPath, mPaint);
    }

    public Bitmap getSignature() {
        // The bitmap matches the view's size. Before layout that size is 0, and createBitmap
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
