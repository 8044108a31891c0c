/*
 * Extends ListView with a loading footer and a pinned section header. The footer is added with the
 * adapter and removed once the adapter first reports a change or invalidation. The header is laid
 * out and drawn over the rows after every draw pass, but only when the adapter, possibly wrapped,
 * is a CoreAdapter, which supplies section positions and fills the header view. setLoadingView
 * must come before setAdapter for the footer to appear.
 */
package jp.minodex.core.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose current section title stays pinned at the top, pushed up by the next section,
 * and which shows a loading view at its end until the adapter first reports data.
 */
public class AmazingListView extends ListView {

    private View pinnedHeaderView;
    private View loadingView;
    private boolean pinnedHeaderVisible;

    private final DataSetObserver loadedObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeLoadingView();
        }

        @Override
        public void onInvalidated() {
            removeLoadingView();
        }
    };

    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        this.pinnedHeaderView = view;
        if (view != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void setLoadingView(View view) {
        this.loadingView = view;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is removed from the old adapter before switching, so the old adapter's
        // later changes no longer remove the footer.
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(loadedObserver);
        }
        if (loadingView != null && adapter != null) {
            // Adding the footer before super.setAdapter lets the list wrap the adapter together
            // with it, so getAdapter() below and in configurePinnedHeader can return that wrapper.
            addFooterView(loadingView, null, false);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            getAdapter().registerDataSetObserver(loadedObserver);
        }
    }

    private void removeLoadingView() {
        // The footer count check makes later notifications do nothing once the footer is gone.
        if (loadingView != null && getFooterViewsCount() > 0) {
            removeFooterView(loadingView);
        }
    }

    /** Sets the pinned header for the first visible position. */
    private void configurePinnedHeader() {
        pinnedHeaderVisible = false;
        ListAdapter adapter = getAdapter();
        if (pinnedHeaderView == null || adapter == null || getChildCount() == 0) {
            return;
        }
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof CoreAdapter)) {
            return;
        }
        CoreAdapter coreAdapter = (CoreAdapter) adapter;
        // Header views come before the adapter's rows, so subtracting them gives the adapter
        // position.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (position < 0 || position >= coreAdapter.getCount()) {
            return;
        }
        coreAdapter.configurePinnedHeader(pinnedHeaderView, position, 255);
        pinnedHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = pinnedHeaderView.getMeasuredHeight();
        int pinnedHeaderOffset = 0;
        int nextSectionPosition = coreAdapter.getPositionForSection(coreAdapter.getSectionForPosition(position) + 1);
        View firstView = getChildAt(0);
        // The header is pushed up only when the first visible row is the last row of its section.
        // For example, with a 40 px header and that row's bottom at 25 px, the offset is -15, so
        // the header spans -15 to 25.
        if (position + 1 == nextSectionPosition && firstView.getBottom() < headerHeight) {
            pinnedHeaderOffset = firstView.getBottom() - headerHeight;
        }
        pinnedHeaderView.layout(0, pinnedHeaderOffset, pinnedHeaderView.getMeasuredWidth(), pinnedHeaderOffset + headerHeight);
        pinnedHeaderVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        configurePinnedHeader();
        if (pinnedHeaderVisible) {
            // The header is drawn after the rows so that it lies on top of them.
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }
}
