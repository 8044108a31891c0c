package jp.minodex.jcc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.jcdata.tvm1.R;

/**
 * A page of the JCC pager that stacks screens in R.id.container_framelayout, starting with its
 * first screen. The first screen is made with the container, so the pager can set it up before the
 * container is shown.
 */
public abstract class JCCContainer<F extends Fragment> extends JCCBaseFragment {
  protected F first;

  public F getFirst() {
    return this.first;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.view = inflater.inflate(R.layout.container_fragment, null);

    return this.view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The child manager keeps its stack while the pager detaches this page; the first screen is
    // added once.
    if ((this.first != null) && (this.getChildFragmentManager().findFragmentById(R.id.container_framelayout) == null)) {
      this.getChildFragmentManager().beginTransaction().replace(R.id.container_framelayout, this.first).commitAllowingStateLoss();
    }
  }

  /** Shows the fragment in place of the current one; popFragment returns to the one below. */
  public void pushFragment(Fragment fragment) {
    this.getChildFragmentManager().beginTransaction()
        .replace(R.id.container_framelayout, fragment)
        .addToBackStack(null)
        .commitAllowingStateLoss();
  }

  /** Pops the top screen, if there is one above the first. */
  public void popFragment() {
    this.getChildFragmentManager().popBackStack();
  }
}
