/*
 * Shows a person's last known location on a map, using the Person parcelable passed as the
 * fragment argument "person". onCreateView inflates the layout, initialises maps and sets up the
 * navigation bar, and each lifecycle method passes its call on to the CoreMapView. onResume
 * installs a one-shot camera-change listener, so markers and polylines are placed only once the
 * map reports a camera position. Tapping a marker, or the first marker after a 500 ms delay,
 * centres the camera on it, and the next camera change builds a callout above it. All of these
 * steps share the map's single camera-change listener, and each one replaces it, so the order of
 * calls decides what the next camera move does.
 */
package jp.minodex.guide.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.google.component.Person;
import jp.minodex.core.map.CoreMapView;
import jp.minodex.core.map.MarkerExtra;
import jp.minodex.guide.R;

/**
 * 安否マップFragmentクラス
 */
public class SafetyMapFragment extends BaseContainerFragment {

    /** MapView */
    private CoreMapView mapView;

    /** Handler */
    private Handler handler = new Handler();

    /** Person */
    private Person person;

    /** NavigationのTitle文字列 */
    private String navigationTitleText;

    /** View */
    private View view;

    // ライフサイクル -------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception during setup is logged and null is returned, so the fragment then has no
        // view. A null inflate result is returned as it is.
        try {
            //
            // Viewを読み込む
            //
            view = inflater.inflate(R.layout.safety_map_fragment, null);

            // Viewの読み込みに失敗したら戻る
            if (view == null) return view;

            //
            // Mapの初期化
            //
            MapsInitializer.initialize(getActivity());

            //
            // CoreMapViewをセットアップする
            //
            mapView = (CoreMapView)view.findViewById(R.id.map);
            // The saved state is passed to the map view here, in the same way as the later calls
            // in onResume, onPause, onDestroy and onLowMemory.
            mapView.onCreate(savedInstanceState);
            mapView.setFragment(this);

            // PersonをFragmentのArgumentから読み込む
            if (getArguments() != null) {
                // Without this argument person stays null, and setupBundledPlace then returns
                // without drawing anything.
                person = getArguments().getParcelable("person");
            }

            //
            // Navigationをセットアップする
            //
            setupNavigation();

        } catch (Exception e) {
            Log.e(AppUtil.getTag(), "Exception occured.", e);
            return null;
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //
        // MapViewをセットアップする
        //
        if (mapView != null) {
            // Markers are placed on the first camera change rather than at once. The listener then
            // removes itself so later pans do not run setup again, although presentCallout
            // installs its own listener afterwards.
            mapView.getMap().setOnCameraChangeListener(cameraPosition -> {
                // MapViewをセットアップする
                setupBundledPlace();

                // カメラ移動が終わったらリスナは削除
                mapView.getMap().setOnCameraChangeListener(null);
            });

            // Required for CoreMapView
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // mapView stays null if onCreateView threw before the lookup or returned early, so each
        // call passed on to it is guarded.
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    // Private Function -----------------------------------------------------

    /**
     * Navigationをセットアップする
     */
    private void setupNavigation() {

        // Navigationを取得する
        LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);

        //
        // Titleをセットアップする
        //
        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        navigationTitleText = getString(R.string.title_safty_map_last_known_location);
        TextView title = (TextView)navigationTitle.findViewById(R.id.title);
        title.setText(navigationTitleText);

        //
        // Backボタンをセットアップする
        //
        View leftButton = navigation.findViewById(R.id.left_button);
        ImageView leftButtonImage = (ImageView)leftButton.findViewById(R.id.image);
        leftButtonImage.setImageResource(R.drawable.navigation_back_indicator);
        TextView leftButtonText = (TextView)leftButton.findViewById(R.id.title);
        leftButtonText.setText(getString(R.string.safety_read_initial_title_label));
        // Back removes this fragment with its own transaction. commitAllowingStateLoss lets the
        // removal run even after the activity state has been saved, but then the removal is not
        // kept in that saved state.
        leftButton.setOnClickListener(clickedView -> {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(SafetyMapFragment.this);
            fragmentTransaction.commitAllowingStateLoss();
        });

        //
        // 安否確認ボタンをセットアップする
        //
        View rightButton = navigation.findViewById(R.id.right_button);
        TextView buttonText = (TextView)rightButton.findViewById(R.id.title);
        buttonText.setText(getString(R.string.safety_search_navigation_right_label));
        // The right button uses the main activity's back handling instead of a transaction.
        rightButton.setOnClickListener(clickedView -> {
            // メインActivityの戻る処理を呼び出す
            AppConfig.getInstance().getMainActivity().onBackPressed();
        });
    }

    /**
     * Bundleされた位置情報をセットアップする
     */
    public void setupBundledPlace() {
        // Without a person nothing is drawn. The non-empty marker check means a repeated camera
        // change does not add duplicate markers or polylines.
        if (person == null) return;

        // すでにアノテーションが設置されている場合何もしない
        if (mapView.getMarkers() != null && mapView.getMarkers().size() > 0) return;

        // アノテーションをCoreMapViewにセットする
        Marker startMark = mapView.addMarkers(person);
        mapView.drawPolylines(person);

        // アノテーションがセットできたら1件目のCalloutをLoadする
        if (startMark != null) {
            // The first marker's callout is posted to the handler and runs 500 ms after the
            // markers are placed. Nothing is posted when addMarkers returns null.
            handler.postDelayed(() -> presentCallout(startMark), 500);
        }

        // スクロール可能にする
        mapView.setGestureEnabled(true);

        //
        // アノテーションがタッチされた時、Calloutを表示する
        //
        if (mapView.getMap() == null) return;
        // Returning true consumes the click, so the map's default marker behaviour does not run,
        // and presentCallout centres the camera itself.
        mapView.getMap().setOnMarkerClickListener(marker -> {
            presentCallout(marker);
            return true;
        });
    }

    /**
     * Calloutをクリアする(現在は何もしない)
     */
    private void clearCallout() {
    }

    /**
     * 現在地情報Calloutを表示する
     *
     * @param selectedMarker SelectedMarker
     */
    private void presentCallout(final Marker selectedMarker) {

        // Google Mapがセットされていない場合何もしない
        if (mapView.getMap() == null) {
            Log.e(AppUtil.getTag(), "Google map is null.");
            return;
        }

        // 一度表示されたCalloutを削除する
        clearCallout();

        // 選択されたアノテーションからCalloutを構築する
        Pair<Marker, MarkerExtra> selectedMarkerExtra = null;
        // Finds the pair whose Marker equals the tapped one and whose extra has a callout. A
        // marker that has no callout, or is not in the list, ends the call with no camera move.
        for (Pair<Marker, MarkerExtra> markerPair : mapView.getMarkers()) {
            if (selectedMarker.equals(markerPair.first) && markerPair.second.hasCallout()) {
                selectedMarkerExtra = markerPair;
                break;
            }
        }
        if (selectedMarkerExtra == null) return;

        // Final値にセットする
        final Pair<Marker, MarkerExtra> fixedMarkerPair = selectedMarkerExtra;

        // CalloutがタップされたMarkerの中心と一致するようにCameraをスクロールし、スクロールが完了したらページにCalloutをセットする
        CameraUpdate center = CameraUpdateFactory.newLatLng(selectedMarker.getPosition());
        // Animates over 310 ms to centre on the marker. The listener set next replaces any earlier
        // one and opens the callout on the next camera change.
        mapView.getMap().animateCamera(center, 310, null);

        // スクロールが完了したらPopupする
        mapView.getMap().setOnCameraChangeListener(cameraPosition -> popupCallout(fixedMarkerPair));
    }

    /**
     * Inflates a callout with the marker's title and snippet and adds it off screen so it can be
     * measured. It then moves the callout to sit centred above the marker and gives it to the
     * CoreMapView. Finally it sets a camera-change listener that calls clearCallout, so later pans
     * no longer open callouts.
     */
    private void popupCallout(final Pair<Marker, MarkerExtra> selectedMarkerExtra) {

        // CalloutのViewを読み込む
        final LinearLayout callout = (LinearLayout)AppConfig.getInstance().getMainActivity().getLayoutInflater()
                .inflate(R.layout.safety_map_callout, null);

        // Title
        TextView title = (TextView)callout.findViewById(R.id.title);
        title.setText(selectedMarkerExtra.second.getTitle());

        // 説明文
        TextView description = (TextView)callout.findViewById(R.id.description);
        description.setText(selectedMarkerExtra.second.getSnippet());

        // ページにCalloutを表示する
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // FragmentのViewが不正の場合は何もしない
        if (getView() == null) return;

        // ページ自身のviewにcalloutを挿入する
        final FrameLayout sublayout = (FrameLayout) getView().findViewById(R.id.map_layout);

        // 一時的に画面外にCalloutをセットする
        params.topMargin = -9999;
        // The topMargin of -9999 keeps the first layout pass off screen, so the callout gets its
        // size before it is shown. The 8 px side margins apply to that pass.
        params.leftMargin = 8;
        params.rightMargin = 8;
        callout.setLayoutParams(params);

        // CalloutをLayoutに追加する
        sublayout.addView(callout);

        // 移動後の位置をPopupするCalloutをValueと一致させる(この段階でCameraがAnimateされてるので正確な値が出ない)
        final LatLng latLng = selectedMarkerExtra.first.getPosition();
        // The marker's screen point is read now, right after the camera change that led to this
        // call.
        Projection projection = mapView.getMap().getProjection();
        final Point point = projection.toScreenLocation(latLng);

        // Height・Widthを取得するためにLayoutの変更を受け取る
        final ViewTreeObserver viewTreeObserver = callout.getViewTreeObserver();
        // The listener runs after the layout pass, when the measured width and height are known.
        // It removes itself so later layouts do not move the callout again.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // 幅と高さを取得する
                int width = callout.getMeasuredWidth();
                int height = callout.getMeasuredHeight();

                // イベントを取り除く
                callout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Markerとの間隔
                int margin = 38;

                // 表示領域に合わせてViewの位置を変更する
                params.leftMargin = point.x - width / 2;
                // For example, a marker at (540, 800), a callout of 300×120 and a density of 2.0
                // give leftMargin 540 − 150 = 390 and topMargin 800 − 120 − 76 = 604. The callout
                // is then centred horizontally and sits 38 dp above the marker point.
                params.topMargin = point.y - height - ((int) (margin * getResources().getDisplayMetrics().density));
                callout.setLayoutParams(params);

                // LayoutからViewを取り外す
                mapView.setCallout(callout);
                // The callout is stored in the CoreMapView, then removed and added again as the
                // view that getCallout returns, and made visible.
                sublayout.removeView(callout);

                // ページにCalloutをセットする
                sublayout.addView(mapView.getCallout());
                mapView.getCallout().setVisibility(View.VISIBLE);
            }
        });

        // マップをスライドしたときはCalloutを削除する
        mapView.getMap().setOnCameraChangeListener(cameraPosition -> clearCallout());

    }

    // =======================================================================
    // BaseContainerFragment実装
    // =======================================================================

    @Override
    public void sendNetworkConnectivityChangedFlagToFirstFragment(boolean isNetworkConnected) {
    }

}
