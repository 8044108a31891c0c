package jp.minodex.core.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.jcdata.tvm1.R;

/**
 * Holds a stack of child fragments in R.id.container_framelayout of its own layout.
 */
public abstract class BaseContainerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.container_fragment, null);
    }

    /** Shows the fragment in place of the current one; with addToBackStack, back returns to it. */
    public void pushFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container_framelayout, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pops the top child, if the stack has one. The pop runs on the next main-looper turn, so the
     * popped fragment can still reach this container (and push the next one) right after.
     *
     * @return whether there was something to pop
     */
    public boolean popFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }
        fragmentManager.popBackStack();
        return true;
    }

    /** Tells the container's screens that the network came or went. */
    public abstract void sendNetworkConnectivityChangedFlagToFirstFragment(boolean isNetworkConnected);
}
