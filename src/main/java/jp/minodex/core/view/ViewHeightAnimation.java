/*
 * An animation that writes an interpolated height into the view's layout params on each frame and
 * then requests a layout so the new height takes effect.
 */
package jp.minodex.core.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes a view's height from one value to another.
 */
public class ViewHeightAnimation extends Animation {

    private View view;
    private int fromHeight;
    private int toHeight;

    public ViewHeightAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime: from 100 to 300 px at 0.5 gives 200, and the int cast
        // truncates any fraction.
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
