/*
 * Draws a filled, antialiased white triangle that points down. Its flat top edge lies along the
 * top of the view, centred, twice as wide as the view is tall, and the apex sits at the bottom
 * centre.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AcTipview extends View {

    public Path mPath = new Path();
    public Paint mPaint;

    public AcTipview(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(0f);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        int padding = 0;

        // rewind clears the previous outline but keeps the path's storage, so each draw rebuilds
        // the shape. With width 100 and height 10, the top corners are at x 40 and 60 and the apex
        // is at (50, 10). When the width is less than twice the height, the corners fall outside
        // the view.
        mPath.rewind();
        mPath.moveTo((width/2) - height, padding);
        mPath.lineTo((width/2) + height, padding);
        mPath.lineTo(width / 2, height);
        mPath.lineTo((width/2) - height, padding);

        canvas.drawPath(mPath, mPaint);


    }
}
