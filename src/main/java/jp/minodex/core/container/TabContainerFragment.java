package jp.minodex.core.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import jp.jcdata.tvm1.R;

/**
 * A tab's container. Argument "root": the class name of the root fragment, pushed once.
 */
public class TabContainerFragment extends BaseContainerFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getChildFragmentManager().findFragmentById(R.id.container_framelayout) == null) {
            pushFragment(Fragment.instantiate(getActivity(), getArguments().getString("root")), false);
        }
    }

    /** Re-creates the current screen, so that its onResume decides offline or online anew. */
    @Override
    public void sendNetworkConnectivityChangedFlagToFirstFragment(boolean isNetworkConnected) {
        if (!isAdded()) {
            return;
        }
        Fragment top = getChildFragmentManager().findFragmentById(R.id.container_framelayout);
        if (top != null) {
            getChildFragmentManager().beginTransaction().detach(top).attach(top).commitAllowingStateLoss();
        }
    }
}
