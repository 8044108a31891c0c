/*
 * Shows one Place, taken from the MarkerExtra in the arguments, with a navigation bar, two header
 * buttons and a list built by PlaceAdapter. The route guidance button opens an overlay that can
 * push a RouteFragment; the safety button hands the place to the MainActivity. Overlays are added
 * to the activity's content FrameLayout and tracked in alert, so hideAlert can remove the current
 * one and onPause always clears it. The adapter receives this fragment, giving it the public
 * getters and the present methods, which push browser, map or route screens through the parent
 * BaseContainerFragment.
 */
package jp.minodex.guide.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.core.map.MarkerExtra;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.PlaceAdapter;
import jp.jcdata.tvm1.MainActivity;

public class PlaceFragment extends CoreFragment {
	private PlaceAdapter adapter;
	private AmazingListView listView;
	/**
	 * Package-private and kept whole, because route guidance forwards this same object to
	 * RouteFragment.
	 */
	MarkerExtra markerExtra;
	private Place place;
	private LatLng latLng;
	private String navigationBackText;
	/**
	 * The overlay currently shown over the activity, or null when none is.
	 */
	LinearLayout alert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(getArguments() != null) {
			// When arguments exist they must hold "marker_extra", since it is dereferenced
			// straight away; with no arguments, place and latLng stay null and the default title
			// is used.
			markerExtra = getArguments().getParcelable("marker_extra");
			place = markerExtra.getPlace();
			latLng = markerExtra.getLatLng();
			navigationBackText = getArguments().getString("navigation_back_text");
		}
		
		view = inflater.inflate(R.layout.place_fragment, null);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view.requestFocus();
				
				return false;
			}//onTouch
		});
		
		setupNavigation();
		// Header buttons are wired once, right after the layout is inflated.
		setupHeaderFunction();
		
		return view;
	}//onCreateView
	
	@Override
	public void onResume() {
		super.onResume();
				
		// The list is set up once per view; a resume that keeps the view keeps its list.
		if(((LinearLayout)view.findViewById(R.id.list_layout)).getChildCount() == 0) setupList();
	}//onResume
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The overlay lives in the activity's content view rather than this fragment's layout, so
		// it is removed here to keep it from staying on screen after this fragment pauses.
		hideAlert();
	}//onPause
	
	//舞台----
	
	private void setupNavigation() {
		final LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);

		final View navigationTitle = navigation.findViewById(R.id.navigation_title);
		navigationTitleText = getString(R.string.place_initial_title_label);
		
		if(place != null) {
			// The place title also becomes the back label that presentWeb passes on, through the
			// title field set here.
			navigationTitleText = place.getTitle();
		}
		
		TextView title = (TextView)navigationTitle.findViewById(R.id.title);
		title.setText(navigationTitleText);
		
		final View leftButton = navigation.findViewById(R.id.left_button);
		final ImageView image = (ImageView)leftButton.findViewById(R.id.image);
		image.setImageResource(R.drawable.navigation_back_indicator);
		final TextView leftButtonText = (TextView)leftButton.findViewById(R.id.title);
		// A back label under 6 characters is shown; a longer label or null uses the default.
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
		
		navigation.findViewById(R.id.right_button).setVisibility(View.GONE);
	}//setupNavigation
	
	private void setupHeaderFunction() {
		if(view != null) {
			ImageButton routeGuidanceButon = (ImageButton)view.findViewById(R.id.place_route_guidance_button);
			routeGuidanceButon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppUtil.gaiSend(getActivity(), "避難所：ルート案内");
					presentRouteGuidanceAlert();
				}
			});
			ImageButton saftyEnrollButton = (ImageButton)view.findViewById(R.id.safety_enroll_button);
			saftyEnrollButton.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View view) {
					// After sending the label, the host activity is cast to MainActivity, so this
					// button requires that activity; the place and a section label are passed
					// along with true.
					AppUtil.gaiSend(getActivity(), "避難所：安否登録");
					((MainActivity)getActivity()).presentSafetyEnroll(true, getString(R.string.safety_enroll_section_name_place_location), place);
				}
			});
		}
	}//setupHeaderFunction
	
	private void setupList() {
		// The adapter gets only this fragment and reads place data through it.
		adapter = new PlaceAdapter(this);

		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.light_gray));
		
		listView = new AmazingListView(getActivity());
		listView.setDivider(divider);
		listView.setDividerHeight(1);
		listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_blue, listView, false));
		listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);
		
		final LinearLayout layout = (LinearLayout)view.findViewById(R.id.list_layout);
		// This list fills the available height, while the other list screens wrap their content.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT));
	}//setupList
	
	//変数----
	
	public Place getPlace() {
		return place;
	}//getPlace
	
	public LatLng getLatLng() {
		return latLng;
	}//getLatLng
	
	//アラート----
	
	public void presentRouteGuidanceAlert() {
		// Only the latest overlay is tracked in alert, so one already shown is removed first.
		hideAlert();
		alert = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.place_route_guidance_alert, null);
		
		Button routeButton = (Button)alert.findViewById(R.id.route_button);
		routeButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
				// The overlay is removed before RouteFragment is pushed, with the same markerExtra
				// and the default back label.
				hideAlert();
				
				Bundle bundle = new Bundle();
				bundle.putParcelable("marker_extra", markerExtra);
				bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));
				
				RouteFragment fragment = new RouteFragment();
				fragment.setArguments(bundle);
				
				BaseContainerFragment parentFragment = (BaseContainerFragment)getParentFragment();
				parentFragment.pushFragment(fragment, true);
			}
		});
		
		Button cancelButton = (Button)alert.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
				hideAlert();
			}
		});
		
		// The overlay is added on top of the activity's content, outside this fragment's view
		// hierarchy.
		FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
		masterLayout.addView(alert);
	}//presentRouteGuidanceAlert
	
	public void presentPhoneAlert() {
		hideAlert();
		alert = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.place_phone_alert, null);
		
		TextView bodyTextView = (TextView)alert.findViewById(R.id.phone_alert_body);
		// The place's phone number fills the body template through String.format.
		bodyTextView.setText(String.format(getString(R.string.place_phone_alert_body_template), getPlace().getTel()));
		
		Button phoneButton = (Button)alert.findViewById(R.id.phone_button);
		phoneButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
			    try {
			    	hideAlert();
			    	
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call itself.
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + getPlace().getTel()));
	                startActivity(callIntent);
			    } catch (ActivityNotFoundException e) {
			        Log.e(AppUtil.getTag(), "Call failed.", e);
			    }				                    
			}
		});
		
		Button cancelButton = (Button)alert.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
				hideAlert();
			}
		});
		
		FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
		masterLayout.addView(alert);
	}//presentPhoneAlert
	
	public void hideAlert() {
		// Does nothing when no overlay is shown, so onPause and the present methods can call it
		// every time.
		if(alert != null) {
			FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
			masterLayout.removeView(alert);
			alert = null;
		}
	}//hideAlert
	
	public void presentWeb() {
		Bundle bundle = new Bundle();
		bundle.putString("url_string", place.getHref());
		// The browser screen receives this screen's current title, normally the place title, as
		// its back label.
		bundle.putString("navigation_back_text", getNavigationTitleText());

		BrowserFragment fragment = new BrowserFragment();
		fragment.setArguments(bundle);
		
		BaseContainerFragment parentFragment = (BaseContainerFragment)getParentFragment();
		parentFragment.pushFragment(fragment, true);
	}//presentWeb
	
	public void presentPlaceMap() {
		BaseContainerFragment parentFragment = (BaseContainerFragment)getParentFragment();
		// This fragment is popped first, so the map takes its place in the stack instead of
		// sitting above it; the parent is looked up again before the push.
		parentFragment.popFragment();
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("place", place);
		bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));
		
		PlaceMapFragment fragment = new PlaceMapFragment();
		fragment.setArguments(bundle);
		
		parentFragment = (BaseContainerFragment)getParentFragment();
		parentFragment.pushFragment(fragment, true);
	}//presentPlaceMap
	
}
