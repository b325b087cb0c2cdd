/*
 * Draws a filled, downward-pointing triangle used as the pointer under the vessel callout. The
 * paint starts white, and AisInfoWindow recolours mPaint to match the vessel type.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AisTipView extends View {
    public Paint mPaint;
    public Path mPath = new Path();

    public AisTipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
    }
    @Override
    protected  void onDraw(Canvas canvas){
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // Rewinding clears the previous triangle while keeping the path's storage, so repeated
        // draws do not pile up segments.
        mPath.rewind();

        //以直角三角形为例 创建三角形的路径
        mPath.moveTo(width/2 - height, 0);    //开始点
       // The base runs along the top edge, twice the view height wide, and the apex sits at the
       // bottom centre; for example, width 100 and height 20 give (30,0), (70,0) and (50,20).
       mPath.lineTo(width/2 + height, 0);
        mPath.lineTo(width/2, height );
        mPath.lineTo(width/2 - height, 0);
        //根据路径绘制三角形
        canvas.drawPath(mPath, mPaint);

    }
}
