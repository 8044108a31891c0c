/*
 * Draws a scrolling compass scale centred on the heading last passed to setPositionX. Pixels per
 * degree come from the display width, so the ticks line up with the AR indicators.
 */
package jp.minodex.guide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Display;
import android.view.View;

/**
 * The degree strip along the top of the AR camera view: a tick every 5 degrees and the degree
 * every 15, centred on the heading at the scale of the indicators (the display's width spans 37.8
 * degrees).
 */
public class ArMeasureView extends View {

    private static final float DISPLAY_DEGREES = 37.8f;

    private long heading;
    private int displayWidth;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public ArMeasureView(Context context) {
        super(context);

        density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * density);
        paint.setStrokeWidth(density);
    }

    public void setPositionX(long heading, Display display) {
        this.heading = heading;
        this.displayWidth = display.getWidth();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (32 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until setPositionX supplies a display width there is no scale, so nothing is drawn.
        if (displayWidth <= 0) {
            return;
        }

        float pixelsPerDegree = displayWidth / DISPLAY_DEGREES;
        float centre = getWidth() / 2f;
        // The extra 5 degrees draws one tick past each edge. For example, a 1080 px display and
        // view give about 28.6 px per degree, and 540 / 28.6 truncates to 18, so halfDegrees is 23
        // and heading 100 draws ticks from 75 to 120.
        long halfDegrees = (long) (centre / pixelsPerDegree) + 5;
        for (long degree = (heading - halfDegrees) / 5 * 5; degree <= heading + halfDegrees; degree += 5) {
            float x = centre + (degree - heading) * pixelsPerDegree;
            // Folds negative and above-360 degrees into 0–359, so -20 becomes 340.
            long value = ((degree % 360) + 360) % 360;
            boolean isMajor = value % 15 == 0;
            canvas.drawLine(x, 0, x, (isMajor ? 12 : 6) * density, paint);
            if (isMajor) {
                canvas.drawText(String.valueOf(value), x, 26 * density, paint);
            }
        }
    }
}
