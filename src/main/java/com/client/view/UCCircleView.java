/*
 * Draws one stroked arc in an opaque RGB colour, centred at (x, y) with the set radius and line
 * width, starting at the top of the circle (270 degrees) and sweeping sweepAngle degrees
 * clockwise. The setters only store values; a change shows on the next draw.
 */
package com.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class UCCircleView extends View {

    private float sweepAngle = 0;   //圆弧角度
    private float radius = 80f;     //半径
    private float strokeWidth = 50; //线宽
    private int r = 0;
    private int g = 0;
    private int b = 0;
    private int x = 200;  //圆心 X坐标
    private int y = 200;  //圆心 Y
    private Paint paint = new Paint();
    private RectF  oval2 = new RectF();

    public UCCircleView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {

        paint.setARGB(255, r, g, b);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);  //设置线宽
        // Bounding box of the circle; the defaults, centre (200, 200) and radius 80, give 120 to
        // 280 on both axes. The stroke is centred on this path, so it extends strokeWidth/2 to
        // each side.
        oval2.set(x - radius, y - radius, x + radius, y + radius);
        // useCenter false draws only the arc, not a pie wedge, and a positive sweep goes
        // clockwise, so 90 covers the top-right quarter.
        canvas.drawArc(oval2, 270, sweepAngle, false, paint);
        super.onDraw(canvas);
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setCenter(int x, int y){
        this.x = x;
        this.y = y;
    }

    public void setStrokeWidth(float strokeWidth){
        this.strokeWidth = strokeWidth;
    }

    public void setRgb(int r, int g, int b){
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
