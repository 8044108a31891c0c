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

  /**
   * The pager keeps the pages beside the shown one resumed, so the link list loads again, as
   * setupOnline does, whenever this page becomes the shown one; an area chosen next door then applies.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    if (isVisibleToUser && this.first.isResumed()) {
      this.first.onResume();
    }
  }
}
