/*
 * Builds a row of tappable title TextViews from a ViewPager's adapter inside a horizontally
 * scrolling container, and keeps that row in step with the pager. The titles are read once, in
 * setViewPager, so the pager must already have its adapter, and later adapter changes show only
 * after setViewPager runs again. Page selections reach select through the listener field. select
 * recolours every title and scrolls the chosen one toward the centre of the strip.
 */
package jp.minodex.jcc.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.jcdata.tvm1.R;

/**
 * A horizontal strip of the pager's page titles. The current page's title is marked and kept in
 * view; a tap on a title shows that page at once.
 */
public class JCCPagerTabStrip extends HorizontalScrollView {
    /**
     * The scroll view's only child. It holds one TextView per page, with child i standing for page
     * i; select relies on that when it casts each child to TextView.
     */
    private final LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Read only while the titles are built, so setAllCaps must be called before setViewPager to
     * have any effect.
     */
    private boolean allCaps = true;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public JCCPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setHorizontalScrollBarEnabled(false);
        this.tabsContainer = new LinearLayout(context);
        this.addView(this.tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    /**
     * Builds one title per page of the pager's adapter and follows its page changes.
     */
    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager, so a strip moved to a new pager stops following the
        // old one's selections.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this.pageChangeListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(this.pageChangeListener);

        this.tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this.getResources().getDisplayMetrics());

        // A pager without an adapter gives an empty row; select then finds no children and does
        // not scroll.
        for (int i = 0; (adapter != null) && (i < adapter.getCount()); i++) {
            final int position = i;
            TextView tab = new TextView(this.getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setAllCaps(this.allCaps);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            // The lambda reads the field at tap time. With false the page jumps without the slide
            // animation, and onPageSelected then marks the tab.
            tab.setOnClickListener(view -> this.pager.setCurrentItem(position, false));

            this.tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // Marks the current page right away, since no page-change event arrives for the page
        // already shown.
        this.select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < this.tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) this.tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(ContextCompat.getColor(this.getContext(), (i == position) ? R.color.jcc_tab_text_selected : R.color.jcc_tab_text));
            tab.setBackgroundColor(ContextCompat.getColor(this.getContext(), (i == position) ? R.color.jcc_tab_selected : R.color.jcc_tab));
        }

        View tab = this.tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab. For example, a strip 400 wide and a tab 100 wide at left 700 give
            // 700 − (400 − 100) / 2 = 550. HorizontalScrollView clamps targets that fall past
            // either end.
            this.smoothScrollTo(tab.getLeft() - (this.getWidth() - tab.getWidth()) / 2, 0);
        }
    }
}
