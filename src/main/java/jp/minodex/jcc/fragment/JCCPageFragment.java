package jp.minodex.jcc.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.minodex.core.application.AnalyticsApplication;
import jp.minodex.core.application.AppUtil;
import jp.minodex.jcc.adapter.JCCPageAdapter;
import jp.minodex.jcc.application.JCCUserDefaults;
import jp.minodex.jcc.json.emergency_list.JCCJSONEmergencyList;
import jp.minodex.jcc.json.emergency_list.component.JCCJSONEmergencyListComponentEmergency;
import jp.minodex.jcc.json.icons.JCCJSONIcons;
import jp.minodex.jcc.json.icons.component.JCCJSONIconsComponentIcon;
import jp.minodex.jcc.json.web_tab.component.JCCJSONWebTabComponent;
import jp.minodex.jcc.net.JCCAuthFetcher;
import jp.minodex.jcc.net.JCCHttpClient;
import jp.minodex.jcc.net.JCCPageFetcher;
import jp.minodex.jcc.net.JCCResponse;
import jp.minodex.jcc.net.JCCURLParameterFactory;
import jp.minodex.jcc.net.JCCURLStringFactory;
import jp.minodex.jcc.view.JCCPager;
import jp.minodex.jcc.view.JCCPagerTabStrip;
import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;

/*
	Fragment for ViewPager.
 */
public class JCCPageFragment extends JCCBaseFragment {
	private static int kJCCTabIndexOnPushNotification = 0;

	private JCCResponse response;

	private JCCJSONWebTabComponent[] webTabs;

	// The pager position of the first icon tab, after the web tabs placed before the icons.
	private int firstIconTabIndex = 0;

	private Boolean hasAreaSetting = false;

	private Boolean hasLink = false;

	private Boolean hasAuth = false;

	private Boolean isAuthenticated = false;

	private String password;

	// The watcher the last presentAuthForm added to the password field.
	private TextWatcher passwordWatcher;

	public static JCCPageFragment newInstance() {
		JCCPageFragment fragment = new JCCPageFragment();

		return fragment;
	}

	private JCCPagerTabStrip tabs;

	private JCCPageAdapter adapter;

	private JCCPager pager;

	private LinearLayout authForm;

	private FrameLayout help;

	private Bitmap	   helpImage;

	private Boolean canShowEmergency = true;

	private LinearLayout alert;

	/*
		onCreate() called just once, when the initial instance of this fragment created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
		onCreateView() is called when the ViewPager creates this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.jcc_page_fragment, null);

		this.authForm = (LinearLayout)this.view.findViewById(R.id.auth_form);

		return this.view;
	}

	/*
		onResume() called when the fragment resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Help is shown until it has been dismissed once. It is skipped while the runtime
		// permission alert is up.
		if (!jp.minodex.core.application.UserDefaults.getInstance().getHelpOnFirstBoot()) {
			if (!(((MainActivity)this.getActivity()).isShowingRuntimePermissionAlert)) {
				this.presentHelp();
			}
		}

		// A pending auth takes precedence over the saved response. Otherwise, the pages are
		// rebuilt from the response kept by the last updatePages call.
		if (this.hasAuth && !this.isAuthenticated) {
			this.presentAuthForm();
		}
		else if (this.response != null) {
			this.updatePages(this.response);
		}
	}

	/*
		onSaveInstanceState() called when just before the fragment will be destroyed.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/*
		onPause() called when the fragment paused.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// The alert and help are added to the activity's content view, not this fragment's view,
		// so they must be removed here or they stay on screen.
		this.hideAlert();
		this.hideHelp();
		AnalyticsApplication.getInstance().setCanChangeJCCTabIndexOnPushNotification(false);

		// Allows the push emergency alert to be shown again after the next resume.
		this.canShowEmergency = true;
	}

	/*
		onDestroy() called when the fragment destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
		presentAuthForm() updates authForm
	 */
	public void presentAuthForm() {
		if (this.hasAuth && !this.isAuthenticated) {
			// Show auth form
			this.authForm.setVisibility(View.VISIBLE);
			// This will be hided when auth succeeded.

			// Set title.
			TextView title = (TextView)this.authForm.findViewById(R.id.navigation)
				.findViewById(R.id.navigation_title)
				.findViewById(R.id.title);
			title.setText(this.getString(R.string.jcc_auth_title));
			final Button authExecute = (Button)this.authForm.findViewById(R.id.execute);
			authExecute.setEnabled(false);

			// Set handler for password change.
			TextWatcher passwordHandler = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void afterTextChanged(Editable s) {
					JCCPageFragment.this.password = s.toString();

					// The execute button stays disabled until the password is non-empty. Each
					// non-empty change sets a new click listener, replacing the previous one.
					if (JCCPageFragment.this.password.length() > 0) {
						authExecute.setEnabled(true);
						authExecute.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								// Execute authentication.
								JCCPageFragment.this.auth();

								// Hide Keyboard.
								InputMethodManager imm = (InputMethodManager)JCCPageFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						});
					}
				}
			};

			// Register to edit text.
			EditText passwordEdit = (EditText)this.authForm.findViewById(R.id.password);
			// The previous call's watcher is removed and the field cleared before the watcher is
			// added, so the reset triggers none.
			passwordEdit.removeTextChangedListener(this.passwordWatcher);
			passwordEdit.setText("");
			passwordEdit.addTextChangedListener(passwordHandler);
			this.passwordWatcher = passwordHandler;
		}
	}

	/*
		auth() execute authentication and if success, updatePages.
		@return void
	 */
	private void auth() {
		JCCAuthFetcher authFetcher = new JCCAuthFetcher(this, new JCCPageFetcher.FetchListener() {
			// Success here only hides the indicator. Reloading the pages happens in onCompleted
			// through doneAuth.
			public void onSucceeded(JCCResponse response) {
				JCCPageFragment.this.hideIndicator();
			}

			public void onFailed(Exception ex) {
				Log.e(AppUtil.getTag(), (ex == null) ? "No exception" : ((ex.getMessage() == null) ? "No message." : ex.getMessage()));
			}

			/*
				Implements nothing.
			*/
			@Override
			public void onAuthNeeded() {}

			@Override
			public void onAuthenticated() {}

			@Override
			public void onAreaSettingChecked(Boolean res) {}

			@Override
			public void onLinkChecked(Boolean res) {}
		});
		authFetcher.auth(this.password, new JCCAuthFetcher.AuthListener() {
			// The server asked for auth again, so the form is shown once more.
			public void onNeeded() {
				JCCPageFragment.this.hasAuth = true;
				JCCPageFragment.this.presentAuthForm();
			}

			public void onCompleted() {
				JCCPageFragment.this.doneAuth();
			}
		});
	}

	/*
		doneAuth finds category data / area setting again after auth.
	 */
	private void doneAuth() {
		this.hasAuth = true;
		this.isAuthenticated = true;

		// The password is stored before the tab fetch, whether or not that fetch succeeds.
		JCCUserDefaults.getInstance().setJCCAuthenticatePassword(this.password);

		JCCPageFetcher pageFetcher = new JCCPageFetcher(this, new JCCPageFetcher.FetchListener() {
			public void onSucceeded(JCCResponse response) {
				// Hide auth form;
				JCCPageFragment.this.authForm.setVisibility(View.GONE);

				JCCPageFragment.this.hideIndicator();

				JCCPageFragment.this.updatePages(response);
			}

			public void onFailed(Exception ex) {
				Log.e(AppUtil.getTag(), (ex == null) ? "No exception" : ((ex.getMessage() == null) ? "No message." : ex.getMessage()));

				JCCPageFragment.this.hideIndicator();
			}

			@Override
			public void onAuthNeeded() {}

			@Override
			public void onAuthenticated() {
				JCCPageFragment.this.hideIndicator();
			}

			@Override
			public void onAreaSettingChecked(Boolean res) {
				JCCPageFragment.this.hasAreaSetting = res;
			}

			@Override
			public void onLinkChecked(Boolean res) {
				JCCPageFragment.this.hasLink = res;
			}
		});

		// Check area setting, then link, then fetch category data again.
		pageFetcher.checkHasAreaSetting(new JCCPageFetcher.CheckHasAreaSettingListener() {
			public void onCompleted(Boolean res) {
				pageFetcher.checkHasHasLink(new JCCPageFetcher.CheckHasLinkListener() {
					public void onCompleted(Boolean res) {
						pageFetcher.fetchTabs();
					}
				});
			}
		});
	}

	/*
		updatePages() updates all pages with response.
		@param JCCResponse A response which contained JCCJSONIcons.
		@return void
	 */
	public void updatePages(JCCResponse response) {
		// Fetch callbacks can arrive after the fragment is detached. getResources and
		// getFragmentManager need it to be attached.
		if (this.isAdded()) {
			this.hideIndicator();

			// A resume passes the response the pager already shows; a fetch brings a new one.
			final boolean isNewResponse = (response != this.response);
			this.response = response;

			// Hide auth form;
			this.authForm.setVisibility(View.GONE);

			List<JCCBaseFragment> containers = new ArrayList<JCCBaseFragment>();
			// A one-element array so addWebTab can advance the running position for the caller.
			final Integer[] count = {1};

			JCCJSONIcons content = (JCCJSONIcons)response.get();

			// Tab order: web slot, one tab per icon, web slot, link tab, web slot, preference tab,
			// last web slot. The first web slot is tried only when icons exist.
			if (content.jcdata_icons != null) {
				// Hard code for the first tab of specified WEB page.
				this.addWebTab(containers, count);
				this.firstIconTabIndex = containers.size();

				for (JCCJSONIconsComponentIcon icon : content.jcdata_icons) {
					// An icon with a link URL becomes a web tab without navigation. Otherwise it
					// becomes a category container that opens that category's top page.
					if ((icon.s_link_url != null) && (icon.s_link_url.length() > 0)) {
						Bundle bundle = new Bundle();
						bundle.putString("url_string", icon.s_link_url);
						bundle.putString("navigation_title_text", "");
						bundle.putBoolean("can_display_navigation", false);

						JCCWebTabFragment fragment = JCCWebTabFragment.newInstance();

						fragment.setTitle(icon.s_category_nm);
						fragment.setArguments(bundle);

						containers.add(fragment);

						count[0]++;
					} else {
						JCCPageContainer container = JCCPageContainer.newInstance();
						container.setTitle(icon.s_category_nm);

						container.getFirst().setTitle(icon.s_category_nm);
						container.getFirst().URLString = JCCURLStringFactory.JCCCategoryTop();
						container.getFirst().parameter = JCCURLParameterFactory.JCCCategoryTop(icon.s_category_id);
						container.getFirst().hasTab = false;

						containers.add(container);

						count[0]++;
					}
				}
			}

			// Hard code for the tab of specified WEB page.
			this.addWebTab(containers, count);

			// Hard code for category of link.
			if (this.hasLink) {
				JCCLinkContainer container = JCCLinkContainer.newInstance();
				container.setTitle(this.getResources().getString(R.string.jcc_link_title));
				container.getFirst().setTitle(this.getResources().getString(R.string.jcc_link_title));

				containers.add(container);

				count[0]++;
			}

			// Hard code for the tab of specified WEB page.
			this.addWebTab(containers, count);

			// Hard code for preference.
			if (this.hasAreaSetting) {
				JCCPreferenceContainer container = JCCPreferenceContainer.newInstance();
				container.setTitle(this.getResources().getString(R.string.jcc_preference_user_area_title));
				container.getFirst().setTitle(this.getResources().getString(R.string.jcc_preference_user_area_title));

				containers.add(container);

				count[0]++;
			}

			// Hard code for the last tab of specified WEB page.
			this.addWebTab(containers, count);

			this.adapter = new JCCPageAdapter(this.getFragmentManager(), containers);
			this.pager = (JCCPager)this.view.findViewById(R.id.pager);
			// A 4 dp margin converted to pixels. At a density of 2.0, it is 8 px.
			this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics()));
			// The pager is given an adapter while it has none, and the new one for a new response,
			// staying at the shown tab.
			if ((this.pager.getAdapter() == null) || isNewResponse) {
				int currentItem = this.pager.getCurrentItem();
				this.pager.setAdapter(this.adapter);
				this.pager.setCurrentItem(currentItem, false);
			}

			this.tabs = (JCCPagerTabStrip)this.view.findViewById(R.id.tabs);
			this.tabs.setAllCaps(false);
			this.tabs.setViewPager(this.pager);

			// check if it has target tab from push notification.
			if (AnalyticsApplication.getInstance().canChangeJCCTabIndexOnPushNotification()) {
                this.doAutoTransition();
            }
		}
	}

	/**
	 * Inserts every web tab whose order_key equals count[0], the 1-based position the next tab
	 * would take, and advances count after each one so consecutive keys chain. It is called
	 * between each fixed section, so a web tab can land at any position. Example: two icons, so
	 * count is 3 after the icon loop; a web tab keyed 3 is added there and count becomes 4.
	 */
	private void addWebTab(List<JCCBaseFragment> containers, final Integer[] count) {
		if ((this.webTabs != null) && (this.webTabs.length != 0)) {
			// The pass starts again after each insertion, so keys listed out of order still chain:
			// with count 3 and keys listed as 4 then 3, the 3 is added, then the 4.
			for (int i = 0; i < this.webTabs.length; i++) {
			JCCJSONWebTabComponent webTab = this.webTabs[i];

				Integer order = Integer.valueOf(webTab.getOrder_key());
				if (order.equals(count[0])) {
					Bundle bundle = new Bundle();
					bundle.putString("url_string", webTab.getUrl());
					bundle.putString("navigation_title_text", webTab.getName());

					JCCWebTabFragment fragment = JCCWebTabFragment.newInstance();

					fragment.setTitle(webTab.getName());
					fragment.setArguments(bundle);

					containers.add(fragment);

					count[0]++;
					i = -1;
				}
			}
		}
	}

	private void doAutoTransition() {
		if ((AnalyticsApplication.getInstance().getJccGCMIntent() != null) && (AnalyticsApplication.getInstance().getJccGCMIntent().getExtras() != null)) {
			final Bundle bundle = AnalyticsApplication.getInstance().getJccGCMIntent().getExtras();
			String sid = bundle.getString(this.getString(R.string.gcm_key_for_sid));

			if (sid != null) {
				this.pager.setCurrentItem(this.indexForSID(), true);

				// Without a tid, the push flag is cleared so later updatePages calls do not jump
				// again. With a tid, it stays set.
				if (bundle.getString(this.getString(R.string.gcm_key_for_tid)) == null) {
					AnalyticsApplication.getInstance().setCanChangeJCCTabIndexOnPushNotification(false);
				}
			}

			String eid = bundle.getString(this.getString(R.string.gcm_key_for_eid));
			// canShowEmergency becomes false once an alert is presented and is reset in onPause,
			// so at most one alert is shown per resume.
			if ((eid != null) && (this.canShowEmergency)) {
				JCCEmergencyFetcher fetcher = new JCCEmergencyFetcher(this, eid, new JCCEmergencyFetcher.FetchListener() {
					@Override
					public void onSucceeded(final String content) {
						Log.e(AppUtil.getTag(), content);
						// The list can arrive after the fragment is detached, when there is no
						// activity to show the alert on.
						if (JCCPageFragment.this.isAdded()) {
							JCCPageFragment.this.presentEmergencyAlert(content);
						}
					}

					@Override
					public void onFailed(Exception e) {}
				});
				fetcher.fetch();
			}
		}
	}

	/**
	 * Returns the pager position of the icon whose category id equals the sid, ignoring case: its
	 * position in jcdata_icons after the web tabs placed before the icons. It returns 0 when there
	 * is no response or no sid. If nothing matches, it returns the current position, so the pager
	 * stays.
	 * The caller has already checked that the push intent and its extras are non-null.
	 */
	private int indexForSID() {
		int index = 0;

		Bundle bundle = AnalyticsApplication.getInstance().getJccGCMIntent().getExtras();
		String target = bundle.getString(this.getString(R.string.gcm_key_for_sid));

		if ((this.response != null) && (this.response.get() != null) && (target != null)) {
			JCCJSONIcons content = (JCCJSONIcons)this.response.get();

			if (content.jcdata_icons != null) {
				index = 0;
				for (JCCJSONIconsComponentIcon icon : content.jcdata_icons) {
					String value = String.valueOf(icon.s_category_id);

					if (target.equalsIgnoreCase(value)) {
						return this.firstIconTabIndex + index;
					}

					index++;
				}
				// No icon has the sid: the pager stays.
				return this.pager.getCurrentItem();
            }
		}

		return index;
	}

	private void presentEmergencyAlert(final String content) {
		this.canShowEmergency = false;

		this.alert = (LinearLayout) this.getActivity().getLayoutInflater().inflate(R.layout.jcc_alert_dialog, null);

		ImageButton closeButton = (ImageButton) this.alert.findViewById(R.id.close_button);
		closeButton.setOnClickListener(view -> JCCPageFragment.this.hideAlert());

		TextView textView = (TextView)this.alert.findViewById(R.id.text);

		textView.setText(content);

		FrameLayout masterLayout = (FrameLayout) this.getActivity().findViewById(android.R.id.content);
		masterLayout.addView(this.alert);
	}

	private void hideAlert() {
		if (this.alert != null) {
			FrameLayout masterLayout = (FrameLayout) this.getActivity().findViewById(android.R.id.content);
			masterLayout.removeView(this.alert);

			this.alert = null;
		}
	}

	private void presentHelp() {
		AppUtil.gaiSend(this.getActivity(),"トップ：ヘルプ画面");

		this.help = (FrameLayout) this.getActivity().getLayoutInflater().inflate(R.layout.home_help, null);

		final Gallery gallery = (Gallery)this.help.findViewById(R.id.gallery);

		ImageButton closeButton = (ImageButton)this.help.findViewById(R.id.close_button);
		final ImageButton prevButton = (ImageButton)this.help.findViewById(R.id.prev_button);
		final ImageButton nextButton = (ImageButton)this.help.findViewById(R.id.next_button);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Any selection hides both the previous and next buttons.
				prevButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});

		closeButton.setOnClickListener(view -> JCCPageFragment.this.hideHelp());
        prevButton.setOnClickListener(view -> gallery.setSelection(gallery.getSelectedItemPosition() - 1, true));
        nextButton.setOnClickListener(view -> gallery.setSelection(gallery.getSelectedItemPosition() + 1, true));

        gallery.setSpacing(4);
		gallery.setAdapter(new HelpAdapter(this.getActivity()));

		FrameLayout masterLayout = (FrameLayout) this.getActivity().findViewById(android.R.id.content);
		masterLayout.addView(this.help);
	}

	private void hideHelp() {
		if (this.help != null) {
			// Any removal of the help counts as seen, including the removal done in onPause.
			jp.minodex.core.application.UserDefaults.getInstance().setHelpOnFirstBoot(true);

			FrameLayout masterLayout = (FrameLayout) this.getActivity().findViewById(android.R.id.content);
			masterLayout.removeView(this.help);

			this.help = null;
		}
	}

	/*
		setHasAreaSetting() set flag for area setting.
		@param Boolean value Whether this has area setting.
		@return void
	 */
	public void setHasAreaSetting(Boolean value) {
		this.hasAreaSetting = value;
	}

	/*
		setHasLink() set flag for link.
		@param Boolean value Whether this has any links.
		@return void
	 */
	public void setHasLink(Boolean value) {
		this.hasLink = value;
	}

	/*
		setIsAuthenticated() set flag for auth.
		@param Boolean value Whether this is authenticated
		@return void
	 */
	public void setIsAuthenticated(Boolean value) {
		this.isAuthenticated = value;
	}

	/*
		setHasAuth() set flag for auth form. It will be shown when authForm was needed for category.
		@param Boolean value Whether this has any auth form
		@return void
	 */
	public void setHasAuth(Boolean value) {
		this.hasAuth = value;
	}

	/*
		setWebTabs() sets web tab structure from server JSON.
		@param JCCJSONWebTabComponent[]
		@return void
	 */
	public void setWebTabs(JCCJSONWebTabComponent[] webTabs) {
		this.webTabs = webTabs;
	}

	private class HelpAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private final Integer[] images = {R.drawable.help_page1};

		public HelpAdapter(Context context) {
			this.inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public int getCount() {
			return (this.images != null) ? this.images.length : 0;
		}

		@Override
		public Object getItem(final int position) {
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.home_help_image, parent, false);
			}

			//noinspection deprecation
			JCCPageFragment.this.helpImage = BitmapFactory.decodeResource(JCCPageFragment.this.getResources(), this.images[position]);
			((ImageView)convertView).setImageDrawable(null);
			((ImageView)convertView).setImageBitmap(null);
			((ImageView)convertView).setImageBitmap(JCCPageFragment.this.helpImage);

			// The bitmap is held only through this call. The fragment keeps no reference once the
			// view owns it.
			JCCPageFragment.this.helpImage = null;

			return convertView;
		}
	}


	/**
	 * Fetches the emergency list and reports the top_info_text of the entry matching target.
	 */
	static class JCCEmergencyFetcher {
		private JCCBaseFragment fragment = null;
		private String target;

		public interface FetchListener {
			/*
				onSucceeded() will be called with the text of the matching emergency.
			 */
			void onSucceeded(final String content);

			/*
				onFailed() will be called when fetching or parsing failed, or no emergency matches.
			 */
			void onFailed(Exception e);
		}

		/**
		 * Bound to the looper of the thread that constructs the fetcher. Results are delivered
		 * there.
		 */
		protected final Handler handler = new Handler();
		private FetchListener listener;

		/*
			Constructor
		 */
		public JCCEmergencyFetcher(JCCBaseFragment fragment, String target, FetchListener lis) {
			super();

			this.fragment = fragment;
			this.target = target;
			this.listener = lis;
		}

		/*
			fetch() executes HTTP/POST and throws result to listener.
		 */
		public void fetch() {
			final String URLString = JCCURLStringFactory.JCCEmergencyList();
			final String parameter = JCCURLParameterFactory.JCCEmergencyList();

			// Posted rather than called directly, so the indicator is shown on the handler's
			// thread.
			this.handler.post(this.fragment::presentIndicator);

			final FetchListener listener = JCCEmergencyFetcher.this.listener;
			final Handler handler = JCCEmergencyFetcher.this.handler;

			new Thread(() -> {
				try {
					String content = JCCHttpClient.post(URLString, parameter);
					// Every "[]" outside string values is rewritten to null before Gson parses it. An
					// empty jcdata_emergency list therefore becomes null, the loop below throws,
					// and the catch reports onFailed.
					Pattern pattern = Pattern.compile("\\G((?:[^\"\\[]++|\\[(?!\\])|\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\")*+)\\[\\]", Pattern.DOTALL);
					Matcher matcher	= pattern.matcher(content);
					content = matcher.replaceAll("$1null");
					final JCCJSONEmergencyList list = new Gson().fromJson(content, JCCJSONEmergencyList.class);

					// If no emergency_id matches, the throw below reports onFailed.
					String text = null;
					for (JCCJSONEmergencyListComponentEmergency emergency: list.jcdata_emergency) {
						// Here this is the fetcher, so target is the eid string passed to the
						// constructor. A non-numeric value throws, which the catch reports as
						// onFailed.
						int target = Integer.valueOf(this.target).intValue();
						if (target == emergency.emergency_id){
							text = emergency.top_info_text;
							break;
						}
					}
					if (text == null) {
						throw new Exception("No emergency " + this.target + ".");
					}
					final String emergencyText = text;

					// The network call runs off the handler's thread. The listener and
					// hideIndicator are posted back to the thread whose looper the handler was
					// created on.
					handler.post(() -> {
						listener.onSucceeded(emergencyText);
						fragment.hideIndicator();
					});
				}
				catch (final Exception ex) {
					Log.e(AppUtil.getTag(), "Exception occured.", ex);
					handler.post(() -> {
						listener.onFailed(ex);
						fragment.hideIndicator();
					});
				}
			}).start(); // end of Thread start.
		}
	}
}
