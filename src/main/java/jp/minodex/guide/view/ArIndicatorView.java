package jp.minodex.guide.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A label at a compass bearing in the AR camera view. The view spans its parent's width and
 * setPositionX moves its content (built by createContent) across it, so that HomeFragment can put
 * the content where the bearing falls on the screen.
 */
public abstract class ArIndicatorView extends FrameLayout {

    protected double direction;
    private LinearLayout content;

    public ArIndicatorView(Context context) {
        super(context);
    }

    /** The bearing in degrees (0 = north). */
    public double getDirection() {
        return direction;
    }

    public int getContentWidth() {
        return (content == null) ? 0 : content.getWidth();
    }

    /** The content's left edge, in pixels from the view's left edge. */
    public void setPositionX(float x) {
        if (content != null) {
            content.setTranslationX(x);
        }
    }

    /** Builds the content; runs on a worker thread, before the view is added. */
    public abstract void createContent();

    /**
     * One box with a line per text, topDp below the top of the view.
     */
    protected void createContent(int colorResourceId, int topDp, String... texts) {
        float density = getResources().getDisplayMetrics().density;

        content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setBackgroundColor(getResources().getColor(colorResourceId));
        content.setPadding((int) (8 * density), (int) (4 * density), (int) (8 * density), (int) (4 * density));
        for (String text : texts) {
            TextView textView = new TextView(getContext());
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(13);
            content.addView(textView);
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) (topDp * density);
        addView(content, layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always the parent's full width, whatever the layout params ask, so that positions count
        // from the screen's left edge.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
