package jp.minodex.jcc.fragment;

/**
 * The link page of the JCC pager: the link list, with the opened links stacked on it.
 */
public class JCCLinkContainer extends JCCContainer<JCCLinkListFragment> {
  public static JCCLinkContainer newInstance() {
    JCCLinkContainer container = new JCCLinkContainer();
    container.first = new JCCLinkListFragment();

    return container;
  }
}
