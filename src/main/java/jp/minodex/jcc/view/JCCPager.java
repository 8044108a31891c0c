/*
 * A ViewPager subclass that adds no behaviour of its own: both constructors only pass their
 * arguments on to ViewPager.
 */
package jp.minodex.jcc.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the JCC pages.
 */
public class JCCPager extends ViewPager {
    public JCCPager(Context context) {
        super(context);
    }

    public JCCPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
