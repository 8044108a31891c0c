package jp.minodex.jcc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.jcdata.tvm1.R;

/**
 * A category page of the JCC pager: a stack of screens in R.id.container_framelayout that starts
 * with the category's list. The list is made with the container, so the pager can set it up before
 * the container is shown.
 */
public class JCCPageContainer extends JCCBaseFragment {
  private JCCListFragment first;
  private boolean isViewInited = false;

  public static JCCPageContainer newInstance() {
    JCCPageContainer fragment = new JCCPageContainer();
    fragment.first = new JCCListFragment();

    return fragment;
  }

  public JCCListFragment getFirst() {
    return this.first;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.view = inflater.inflate(R.layout.container_fragment, null);

    return this.view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The view is made again each time the pager brings the page back; the list is pushed once,
    // and the child fragment manager keeps the stack above it.
    if (!this.isViewInited) {
      this.isViewInited = true;

      this.pushFragment(this.first, false);
    }
  }

  /**
   * Shows the fragment in place of the current one; with addToBackStack, popFragment returns to it.
   */
  public void pushFragment(Fragment fragment, boolean addToBackStack) {
    FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
    transaction.replace(R.id.container_framelayout, fragment);
    if (addToBackStack) {
      transaction.addToBackStack(null);
    }
    transaction.commitAllowingStateLoss();
  }

  /**
   * Pops the top screen, if there is one above the list.
   */
  public void popFragment() {
    this.getChildFragmentManager().popBackStack();
  }
}
