package jp.minodex.jcc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.jcdata.tvm1.R;

/**
 * The link page of the JCC pager: the link list, with the opened links stacked on it.
 */
public class JCCLinkContainer extends JCCBaseFragment {
  private JCCLinkListFragment first;

  public static JCCLinkContainer newInstance() {
    JCCLinkContainer container = new JCCLinkContainer();
    container.first = new JCCLinkListFragment();

    return container;
  }

  public JCCLinkListFragment getFirst() {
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

    // The child manager keeps its stack while the pager detaches this page; the list is added once.
    if ((this.first != null) && (this.getChildFragmentManager().findFragmentById(R.id.container_framelayout) == null)) {
      this.getChildFragmentManager().beginTransaction().replace(R.id.container_framelayout, this.first).commit();
    }
  }

  public void pushFragment(Fragment fragment) {
    this.getChildFragmentManager().beginTransaction()
        .replace(R.id.container_framelayout, fragment)
        .addToBackStack(null)
        .commit();
  }

  public boolean popFragment() {
    return this.getChildFragmentManager().popBackStackImmediate();
  }
}
