/*
 * Runs a 300 ms alpha fade on a view and passes the caller's listener through. The fade-in first
 * makes the view VISIBLE; the fade-out leaves its visibility unchanged.
 */
package jp.minodex.core.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view in or out; the listener hears when the fade ends.
 */
public class ViewAnimation {

    private static final long DURATION = 300;

    public static void transitionCrossDissolveIn(Context context, View view, Animation.AnimationListener listener) {
        view.setVisibility(View.VISIBLE);
        start(view, new AlphaAnimation(0.0f, 1.0f), listener);
    }

    public static void transitionCrossDissolveOut(Context context, View view, Animation.AnimationListener listener) {
        start(view, new AlphaAnimation(1.0f, 0.0f), listener);
    }

    private static void start(View view, Animation animation, Animation.AnimationListener listener) {
        animation.setDuration(DURATION);
        // Keeps the end alpha after the animation, so a faded-out view stays transparent but
        // VISIBLE until the caller hides it.
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
