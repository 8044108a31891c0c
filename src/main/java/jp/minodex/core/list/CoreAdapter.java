package jp.minodex.core.list;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;

/**
 * A sectioned adapter for AmazingListView. dataSource holds (section title, rows) pairs; the rows
 * of all sections together are the list's positions.
 */
public abstract class CoreAdapter extends BaseAdapter implements SectionIndexer {

    protected Fragment fragment;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected List<Pair<String, ? extends List<?>>> dataSource = new ArrayList<Pair<String, ? extends List<?>>>();

    public CoreAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Sets the section header for the list position; alpha 0..255. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (Pair<String, ? extends List<?>> section : dataSource) {
            count += section.second.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Pair<String, ? extends List<?>> section : dataSource) {
            if (position < section.second.size()) {
                return section.second.get(position);
            }
            position -= section.second.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getAmazingView(position, convertView, parent);
    }

    /** The section titles, as a String[]. */
    @Override
    public Object[] getSections() {
        String[] sections = new String[dataSource.size()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = dataSource.get(i).first;
        }
        return sections;
    }

    /** The first position of the section; past the last section, the list's end. */
    @Override
    public int getPositionForSection(int section) {
        int position = 0;
        for (int i = 0; i < section && i < dataSource.size(); i++) {
            position += dataSource.get(i).second.size();
        }
        return position;
    }

    /** The section holding the position; past the end, the last section. */
    @Override
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < dataSource.size(); i++) {
            start += dataSource.get(i).second.size();
            if (position < start) {
                return i;
            }
        }
        return Math.max(dataSource.size() - 1, 0);
    }

    /** Logs the failure and hides the host's indicator; may be called on any thread. */
    protected void fetchFailure(Exception e) {
        Log.e(AppUtil.getTag(), "Fetch failed.", e);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment instanceof CoreFragment && fragment.isAdded()) {
                    ((CoreFragment) fragment).hideIndicator();
                }
            }
        });
    }
}
