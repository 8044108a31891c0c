package jp.minodex.jcc.fragment;

/**
 * The area preference page of the JCC pager; it holds the area list.
 */
public class JCCPreferenceContainer extends JCCContainer<JCCPreferenceListFragment> {
  public static JCCPreferenceContainer newInstance() {
    JCCPreferenceContainer container = new JCCPreferenceContainer();
    container.first = new JCCPreferenceListFragment();

    return container;
  }
}
