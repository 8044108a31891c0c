package jp.minodex.jcc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.jcdata.tvm1.R;

/**
 * The area preference page of the JCC pager; it holds the area list.
 */
public class JCCPreferenceContainer extends JCCBaseFragment {
  private JCCPreferenceListFragment first;

  public static JCCPreferenceContainer newInstance() {
    JCCPreferenceContainer container = new JCCPreferenceContainer();
    container.first = new JCCPreferenceListFragment();

    return container;
  }

  public JCCPreferenceListFragment getFirst() {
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

    if ((this.first != null) && (this.getChildFragmentManager().findFragmentById(R.id.container_framelayout) == null)) {
      this.getChildFragmentManager().beginTransaction().replace(R.id.container_framelayout, this.first).commit();
    }
  }
}
