/*
 * Shows a navigation bar and a list for one Commons entry, where the list rows come from a
 * CommonsMoreAdapter filtered by the category, prefecture and city passed in the fragment
 * arguments. onCreateView reads those arguments, inflates the layout and builds the navigation
 * bar. onResume then builds the list, so the filter fields are already set when setupList hands
 * them to the adapter. The back button defers to the main activity's onBackPressed.
 */
package jp.minodex.guide.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.CommonsMoreAdapter;

public class CommonsMoreFragment extends CoreFragment {
	//private------------
	private Commons commons;
	private String category;
	private String city;
	private String navigationBackText;
	private String prefecture;
	private CommonsMoreAdapter adapter;
	private AmazingListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments every field stays null: the title keeps its default label, the back
		// button its default text, and the adapter receives null filters.
		if(getArguments() != null) {
			commons = getArguments().getParcelable("commons");
			category = getArguments().getString("category");
			prefecture = getArguments().getString("prefecture");
			city = getArguments().getString("city");
			navigationBackText = getArguments().getString("navigation_back_text");
		}
		
		view = inflater.inflate(R.layout.commons_more_fragment, null);
		// Touching empty space moves focus to the root view; returning false lets the touch
		// continue to other handlers.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view.requestFocus();
				
				return false;
			}//onTouch
		});
		
		setupNavigation();
		
		return view;
	}//onCreateView
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The list is set up once per view; a resume that keeps the view keeps its list.
		if(((LinearLayout)view.findViewById(R.id.list_layout)).getChildCount() == 0) setupList();
	}//onResume
	
	//舞台----
	
	private void setupNavigation() {
		final LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);
		
		final View navigationTitle = navigation.findViewById(R.id.navigation_title);
		navigationTitleText = getString(R.string.commons_more_initial_title_label);
 
		// The Commons title replaces the default label only when a Commons was passed in.
		if(commons != null) {
			navigationTitleText = commons.getPn_title();
		}
		
		final TextView title = (TextView)navigationTitle.findViewById(R.id.title);
		title.setText(navigationTitleText);
		
		final View leftButton = navigation.findViewById(R.id.left_button);
		final ImageView image = (ImageView)leftButton.findViewById(R.id.image);
		image.setImageResource(R.drawable.navigation_back_indicator);
		final TextView leftButtonText = (TextView)leftButton.findViewById(R.id.title);
		// A passed back label is used only when shorter than 6 characters; for example a
		// 5-character label is shown, while a 6-character label or null falls back to the default.
		if(navigationBackText != null && navigationBackText.length() < 6) {
			leftButtonText.setText(navigationBackText);
		}else{
			leftButtonText.setText(getString(R.string.navigation_back_button_label));
		}

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppConfig.getInstance().getMainActivity().onBackPressed();
			}
		});
		
		// This screen has no right-hand action, so that button is removed from layout.
		navigation.findViewById(R.id.right_button).setVisibility(View.GONE);
	}//setupNavigation
	
	private void setupList() {
		// The adapter gets this fragment plus the three filters read in onCreateView, so it must
		// be built after onCreateView.
		adapter = new CommonsMoreAdapter(this, category, prefecture, city);

		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.light_gray));
		
		listView = new AmazingListView(getActivity());
		listView.setDivider(divider);
		listView.setDividerHeight(1);
		// Passing false inflates the header with the list's layout params without adding it as a
		// child; it is handed to setPinnedHeaderView instead.
		listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_orange, listView, false));
		listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);
		
		final LinearLayout layout = (LinearLayout)view.findViewById(R.id.list_layout);
		// Adding the list gives list_layout its one child, which is what makes later resumes skip
		// setupList.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}//setupList
	
}
