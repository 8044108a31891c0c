package jp.minodex.jcc.fragment;

/**
 * A category page of the JCC pager: the category's list, with the screens it opens stacked on it.
 */
public class JCCPageContainer extends JCCContainer<JCCListFragment> {
  public static JCCPageContainer newInstance() {
    JCCPageContainer container = new JCCPageContainer();
    container.first = new JCCListFragment();

    return container;
  }
}
