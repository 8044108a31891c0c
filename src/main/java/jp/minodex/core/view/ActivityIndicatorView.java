/*
 * An indeterminate ProgressBar whose only state is its visibility: start() and stop() switch it
 * between VISIBLE and GONE, so a stopped spinner takes no layout space.
 */
package jp.minodex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinner: hidden until start(), hidden again by stop().
 */
public class ActivityIndicatorView extends ProgressBar {

    public ActivityIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setVisibility(GONE);
    }

    public void start() {
        setVisibility(VISIBLE);
    }

    public void stop() {
        setVisibility(GONE);
    }
}
