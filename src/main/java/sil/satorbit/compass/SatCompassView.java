/*
 * Draws a simple compass: a circle, a border around the whole view, a needle from the centre at an
 * angle given in degrees, and that angle as text. updateData stores the angle and calls
 * invalidate, which schedules onDraw.
 */
package sil.satorbit.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class SatCompassView extends View{

    private float position = 0;
    private Paint paint;

    public SatCompassView(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();   //pennello

        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setTextSize(25);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // bussola
        int centerx = getMeasuredWidth()/2;
        int centery = getMeasuredHeight()/2;
        // The radius is 60% of the larger half-size; for example, a 400x300 view gives centre
        // (200,150) and radius 120.
        float radius = (float) (Math.max(centerx,centery)*0.6);
        canvas.drawCircle(centerx, centery, radius, paint);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
        // Angle 0 points straight up. The negated angle turns positive values counter-clockwise,
        // so 90 puts the needle tip at about (centerx - radius, centery).
        canvas.drawLine(centerx, centery,
                (float) (centerx + radius*Math.sin(-position / 180.0 * 3.143)),
                (float) (centery  - radius*Math.cos(-position / 180.0 * 3.143)),
                paint);
        canvas.drawText(String.valueOf(position),centerx,centery,paint);
    }

    public void updateData(float position) {
        this.position = position;
        invalidate();
    }
}
