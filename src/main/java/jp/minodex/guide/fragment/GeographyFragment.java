/*
 * Lists geography entries loaded from a URL: the top-level URL from URLStringFactory, or the href
 * of a GeographyItem passed in, so each item can open a nested screen of the same type.
 * onCreateView picks the URL, builds the navigation bar and hides the search bar. Each onResume
 * checks the network: with no main activity or no connection it shows the offline view, otherwise
 * it builds the list once. presentSearchBar shows the search field and sends the text to the
 * adapter on Enter, so searching works only after setupList has created the adapter.
 */
package jp.minodex.guide.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.GeographyAdapter;
import jp.minodex.guide.list.item.GeographyItem;

public class GeographyFragment extends CoreFragment {
	//private------------
	private GeographyItem item;
	private GeographyAdapter adapter;
	private InputMethodManager inputMethodManager;
	private AmazingListView listView;
	private String navigationBackText;
	private String URLString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(getArguments() != null) {
			// A missing "item" leaves item null, which marks this as the top-level screen in both
			// the URL choice and the navigation bar.
			item = getArguments().getParcelable("item");
			navigationBackText = getArguments().getString("navigation_back_text");
		}
		
		// Starts from the top-level URL and switches to the item's href when one was passed.
		URLString = URLStringFactory.URLStringForInitialGeography();
		if(item != null) {
			URLString = item.getHref();
		}
						
		// Kept as a field because the key and focus listeners in presentSearchBar use it to close
		// the keyboard.
		inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		view = inflater.inflate(R.layout.geography_fragment, null);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view.requestFocus();
				
				return false;
			}//onTouch
		});
		
		setupNavigation();
		// The search bar always starts hidden; only a call to presentSearchBar shows it.
		hideSearchBar();
				
		return view;
	}//onCreateView
	
	@Override
	public void onResume() {
		// A fixed screen label is passed to AppUtil.gaiSend on every resume, before
		// super.onResume.
		AppUtil.gaiSend(getActivity(), "避難所リスト");
		super.onResume();
		
		// A null main activity is treated the same as no connection. The offline branch never
		// builds the list, so a later resume with a connection and an empty list_layout still
		// builds it.
		if(
				AppConfig.getInstance().getMainActivity() == null ||
				AppConfig.getInstance().getMainActivity().isNetworkConnected() == false
		){
			setupOffline();
		}else if(((LinearLayout)view.findViewById(R.id.list_layout)).getChildCount() == 0){
			// The list is set up once per view; a resume that keeps the view keeps its list.
			setupList();
		}
	}//onResume
	
	//舞台----
	
	private void setupNavigation() {
		final LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);
		
		final View navigationTitle = navigation.findViewById(R.id.navigation_title);
		// The default title is shown at the top level; a passed item supplies its own title.
		navigationTitleText = getString(R.string.geography_initial_title_label);

		if(item != null) {
			navigationTitleText = item.getTitle();
		}
		
		TextView title = (TextView)navigationTitle.findViewById(R.id.title);
		title.setText(navigationTitleText);
		
		View leftButton = navigation.findViewById(R.id.left_button);
		// At the top level there is nothing to go back to, so the back button is removed; its
		// click listener is still attached but cannot be reached.
		if(item == null) {
			leftButton.setVisibility(View.GONE);
		}else{
			final ImageView image = (ImageView)leftButton.findViewById(R.id.image);
			image.setImageResource(R.drawable.navigation_back_indicator);
			final TextView leftButtonText = (TextView)leftButton.findViewById(R.id.title);
			// Same rule as other screens: a back label under 6 characters is shown, anything else
			// or null uses the default.
			if(navigationBackText != null && navigationBackText.length() < 6) {
				leftButtonText.setText(navigationBackText);
			}else{
				leftButtonText.setText(getString(R.string.navigation_back_button_label));
			}
		}
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppConfig.getInstance().getMainActivity().onBackPressed();
			}
		});
		
		View rightButton = navigation.findViewById(R.id.right_button);
		rightButton.setVisibility(View.GONE);
	}//setupNavigation
	
	/**
	 * The adapter loads from URLString, so that field must be set in onCreateView first.
	 */
	public void setupList() {
		adapter = new GeographyAdapter(this, URLString);

		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.light_gray));
		
		listView = new AmazingListView(getActivity());
		listView.setDivider(divider);
		listView.setDividerHeight(1);
		// Unlike the other list screens, this list gets a loading cell.
		listView.setLoadingView(getActivity().getLayoutInflater().inflate(R.layout.table_cell_loading_view, null));
		listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_blue, listView, false));
		listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);
		
		final LinearLayout layout = (LinearLayout)view.findViewById(R.id.list_layout);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}//setupList
	
	public void presentSearchBar() {
		final LinearLayout searchBar = (LinearLayout)view.findViewById(R.id.search_bar);
		searchBar.setVisibility(View.VISIBLE);
		final EditText searchText = (EditText)searchBar.findViewById(R.id.search_edit_text);
		// Setting a key listener replaces any earlier one, so calling presentSearchBar again does
		// not stack handlers.
		searchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the key-down event is handled; the matching key-up returns false.
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					switch(keyCode) {
						case KeyEvent.KEYCODE_ENTER :
							// Without an adapter, for example while offline, Enter only closes the
							// keyboard and returns false so the key event is not consumed.
							if(adapter == null) {
								inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}else{
								inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								// The field text, which may be empty, goes to the adapter;
								// returning true consumes the Enter key.
								adapter.search(searchText.getText().toString());;
								result = true;
							}
	
							break;
						default :
							
							break;
					}//switch
				}
				
				return result;
			}
		});
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// The keyboard is closed when the field loses focus, such as when a touch on empty
				// space moves focus to the root view.
				if(hasFocus == false) {
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}//presentSearchBar
	
	public void hideSearchBar() {
		final LinearLayout searchBar = (LinearLayout)view.findViewById(R.id.search_bar);
		searchBar.setVisibility(View.GONE);
	}//hideSearchBar
	
	@Override
	public void setupOffline() {
		// After the offline view is set up, its title is overwritten with the initial geography
		// label whether or not an item was passed.
		super.setupOffline();
		
		View navigation = offline.findViewById(R.id.navigation);
		View navigationTitle = navigation.findViewById(R.id.navigation_title);
		TextView title = (TextView)navigationTitle.findViewById(R.id.title);
		title.setText(getString(R.string.geography_initial_title_label));
	}//setupOffline
	
	//変数----
	
	public GeographyItem getItem() {
		// Returns null on the top-level screen.
		return item;
	}
		
}
