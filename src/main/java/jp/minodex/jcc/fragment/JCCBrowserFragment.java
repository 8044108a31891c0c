/*
 * Customises the navigation bar of the inherited browser screen. The back button first steps back
 * through the web view's history. Once the loaded page is the starting URL, or there is no
 * history, it closes the screen: it removes this fragment when a fragment tagged "modal" exists,
 * and otherwise pops the parent link container. The right button shows an action image and opens
 * URLString outside the app through an ACTION_VIEW intent.
 */
package jp.minodex.jcc.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppUtil;
import jp.minodex.guide.fragment.BrowserFragment;
import jp.jcdata.tvm1.R;

public class JCCBrowserFragment extends BrowserFragment {
  @Override
  protected void setupNavigation() {
    LinearLayout navigation = (LinearLayout)this.view.findViewById(R.id.navigation);
    View navigationTitle = navigation.findViewById(R.id.navigation_title);
      TextView title = (TextView) navigationTitle.findViewById(R.id.title);
      title.setText(this.navigationTitleText);

    View leftButton = navigation.findViewById(R.id.left_button);
    ImageView image = (ImageView) leftButton.findViewById(R.id.image);
    image.setImageResource(R.drawable.navigation_back_indicator);

    TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
    // Labels of 6 or more characters, or none, use the default back text.
    if (this.navigationBackText == null || navigationBackText.length() >= 6) {
      leftButtonText.setText(getString(R.string.navigation_back_button_label));
    } else {
      leftButtonText.setText(this.navigationBackText);
    }

    leftButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        Log.e(AppUtil.getTag(), "URLString:" + URLString);
        Log.e(AppUtil.getTag(), "WebView#getOriginalUrl():" + webView.getOriginalUrl());
        Log.e(AppUtil.getTag(), "WebView#getUrl():" + webView.getUrl());

        // Web history is used only while the originally loaded page differs from URLString; for
        // example, after following one link from the start page, the first tap goes back and the
        // second closes the screen.
        if (webView != null && (URLString == null || !URLString.equals(webView.getOriginalUrl())) && webView.canGoBack()) {
          webView.goBack();
        } else {
          // A fragment tagged "modal" means the screen is closed by removing it;
          // commitAllowingStateLoss lets this run even after the activity has saved its state.
          Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("modal");
          if (fragment != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(JCCBrowserFragment.this);
            fragmentTransaction.commitAllowingStateLoss();
          } else {
            ((JCCLinkContainer)getParentFragment()).popFragment();
          }
        }
      }
    });

    LinearLayout rightButton = (LinearLayout)navigation.findViewById(R.id.right_button);
    // The action image is decoded from resources and added as a new child of the right button.
    Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.jcc_browser_action);
    ImageView rightButtonImage = new ImageView(this.getActivity());
    rightButtonImage.setImageBitmap(bitmap);
    rightButton.addView(rightButtonImage);

    TextView leftButtonTitle = (TextView)leftButton.findViewById(R.id.title);
    // Hides the back label set above, leaving only the back indicator image.
    leftButtonTitle.setVisibility(View.GONE);

    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Opens URLString, the starting address, not the page the web view currently shows.
        Uri uri = Uri.parse(URLString);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(i);
      }
    });
  }
}
