/*
 * Loads evacuation places near a location, or from a GeographyItem's link, and hands the JSON
 * reply to the owning HomeFragment or PlaceMapFragment. The fetch overloads for a location all
 * lead to fetch(location, radius, isExclude). That method stores the location and flag in fields,
 * shows the indicator and downloads on a new thread. On that thread fetchSuccess saves the places
 * to the database on yet another thread and then posts UI work through the inherited handler. If
 * the reply holds no places, fetchSuccess reads the stored fields back to search again with the
 * server's nearby radius.
 */
package jp.minodex.guide.net.fetcher;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.gson.Gson;

import java.util.List;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.json.minodex.Additional;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.json.minodex.PlaceResponse;
import jp.minodex.core.net.Fetcher;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.fragment.HomeFragment;
import jp.minodex.guide.fragment.PlaceMapFragment;
import jp.minodex.guide.list.item.GeographyItem;

/**
 * 避難所を取得するFetcherクラス
 *
 */
public class PlaceFetcher extends Fetcher {

    /**
     * Location of the latest location-based search; fetchSuccess reuses it when it searches again
     * with the nearby radius.
     */
    private Location location;

    /**
     * Chooses the URL variant in URLStringFactory and decides in fetchSuccess whether results
     * replace the fragment's places (true) or are added as yellow places (false); the
     * GeographyItem fetch leaves it unchanged, so its results follow the last value.
     */
    private boolean isExclude = true;


    /**
     * コンスラクタ
     *
     * @param fragment
     */
    public PlaceFetcher(Fragment fragment) {
        // The base Fetcher keeps the fragment and provides the handler that every result and
        // failure path below posts through.
        super(fragment);
    }


    @Override
    public void fetch() {
        // Searches around CoreLocationManager's current location, with the saved radius and
        // isExclude set to true.
        this.fetch(CoreLocationManager.getInstance().getLocation());
    }

    /**
     * @param location
     */
    public void fetch(final Location location) {
        // Records true in the field before delegating, so a later retry in fetchSuccess keeps
        // excluding.
        this.isExclude = true;
        this.fetch(location, UserDefaults.getInstance().getRadius(), this.isExclude);
    }

    /**
     * @param location
     * @param isExclude
     */
    public void fetch(final Location location, boolean isExclude) {
        // Radius comes from UserDefaults; the caller picks the exclude flag.
        this.fetch(location, UserDefaults.getInstance().getRadius(), isExclude);
    }

    /**
     * 指定位置・半径で避難所を検索する。GCMのIntentを処理中の場合は何もしない。
     */
    public void fetch(final Location location, int radius, boolean isExclude) {
        // Searches only when there is no main activity or it holds no GCM intent; otherwise the
        // call returns without showing the indicator or notifying the fragment.
        if (AppConfig.getInstance().getMainActivity() == null || AppConfig.getInstance().getMainActivity().getGcmIntent() == null) {
            // Stored before the request so fetchSuccess, running later on the worker thread,
            // retries with the same location and flag.
            this.location = location;
            this.isExclude = isExclude;
            this.presentIndicator();
            try {
                // The fixed "6" is passed to URLStringFactory unchanged; an exception here goes to
                // the outer catch.
                final String URLString = URLStringFactory.URLStringForPlaces(location, radius, "6", isExclude);
                // No URL: the fragment is marked as having places, failure is reported, and the
                // indicator is hidden through the handler, the same three steps as both catch
                // blocks.
                if (URLString == null) {
                    if (this.fragment instanceof HomeFragment) {
                        ((HomeFragment) this.fragment).setHasPlaces(true);
                    }
                    if (this.fragment instanceof PlaceMapFragment) {
                        ((PlaceMapFragment) this.fragment).setHasPlaces(true);
                    }
                    this.fetchFailure(new Exception("URLString is null."));
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PlaceFetcher.this.hideIndicator();
                        }
                    });
                } else {
                    // The request URL is logged at error level.
                    Log.e(AppUtil.getTag(), URLString);
                    // The network call blocks, so it runs on its own thread; fetchSuccess is then
                    // called on that thread, which is why it posts all UI work through the
                    // handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // An exception thrown inside fetchSuccess, such as a non-numeric
                            // nearby value, is caught here as well and handled as a failed fetch.
                            try {
                                String response = HttpClient.getString(URLString);
                                PlaceFetcher.this.fetchSuccess(response);
                            } catch (Exception e) {
                                if (PlaceFetcher.this.fragment instanceof HomeFragment) {
                                    ((HomeFragment) PlaceFetcher.this.fragment).setHasPlaces(true);
                                }
                                if (PlaceFetcher.this.fragment instanceof PlaceMapFragment) {
                                    ((PlaceMapFragment) PlaceFetcher.this.fragment).setHasPlaces(true);
                                }
                                PlaceFetcher.this.fetchFailure(e);
                                PlaceFetcher.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PlaceFetcher.this.hideIndicator();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            } catch (Exception e1) {
                // Reached when building the URL throws; handled the same way as a null URL.
                if (this.fragment instanceof HomeFragment) {
                    ((HomeFragment) this.fragment).setHasPlaces(true);
                }
                if (this.fragment instanceof PlaceMapFragment) {
                    ((PlaceMapFragment) this.fragment).setHasPlaces(true);
                }
                this.fetchFailure(e1);
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlaceFetcher.this.hideIndicator();
                    }
                });
            }
        }
    }

    /**
     * Downloads the item's own link instead of building a search URL; a null href does nothing,
     * and the location and exclude fields stay as the last location search left them.
     */
    public void fetch(final GeographyItem item) {
        if (item.getHref() != null) {
            this.presentIndicator();
            try {
                final String URLString = item.getHref();
                if (URLString == null) {
                    if (this.fragment instanceof HomeFragment) {
                        ((HomeFragment) this.fragment).setHasPlaces(true);
                    }
                    if (this.fragment instanceof PlaceMapFragment) {
                        ((PlaceMapFragment) this.fragment).setHasPlaces(true);
                    }
                    this.fetchFailure(new Exception("URLString is null."));
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PlaceFetcher.this.hideIndicator();
                        }
                    });
                } else {
                    Log.e(AppUtil.getTag(), URLString);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String response = HttpClient.getString(URLString);
                                PlaceFetcher.this.fetchSuccess(response);
                            } catch (Exception e) {
                                if (PlaceFetcher.this.fragment instanceof HomeFragment) {
                                    ((HomeFragment) PlaceFetcher.this.fragment).setHasPlaces(true);
                                }
                                if (PlaceFetcher.this.fragment instanceof PlaceMapFragment) {
                                    ((PlaceMapFragment) PlaceFetcher.this.fragment).setHasPlaces(true);
                                }
                                PlaceFetcher.this.fetchFailure(e);
                                PlaceFetcher.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PlaceFetcher.this.hideIndicator();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            } catch (Exception e1) {
                if (this.fragment instanceof HomeFragment) {
                    ((HomeFragment) this.fragment).setHasPlaces(true);
                }
                if (this.fragment instanceof PlaceMapFragment) {
                    ((PlaceMapFragment) this.fragment).setHasPlaces(true);
                }
                this.fetchFailure(e1);
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlaceFetcher.this.hideIndicator();
                    }
                });
            }
        }
    }


    /**
     * Called on the download thread with the raw JSON; the database save starts first and runs on
     * its own thread alongside the parsing below.
     */
    @Override
    public void fetchSuccess(final String response) {
        // 避難所の取得・更新を行う（非同期）
        this.savePlaces(response);
        // response jsonをPlaceResponse.classに変換
        PlaceResponse placeResponse = new Gson().fromJson(response, PlaceResponse.class);
        // The reply is parsed again here, independently of the parse inside savePlaces.
        final List<Place> places = placeResponse.getPlaces();
        // Empty result: the server's nearby value decides whether a wider search is worth trying.
        if (places.size() <= 0) {
            // Integer.valueOf throws on a non-numeric value, which ends in the download thread's
            // failure handling.
            final Integer nearBy = Integer.valueOf(placeResponse.getNearBy());
            // For example, nearby "3000" posts fetch(location, 3000, isExclude); that call checks
            // the GCM condition again and shows the indicator again.
            if (nearBy > 0) {
                Log.e(AppUtil.getTag(), "Search again using \"nearby\"(" + nearBy + ").");
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlaceFetcher.this.fetch(PlaceFetcher.this.location, nearBy, PlaceFetcher.this.isExclude);
                    }
                });
            } else {
                // With no usable nearby radius, the indicators are hidden directly, skipping the
                // elevation and label checks in hideIndicator.
                Log.e(AppUtil.getTag(), "Can't search again using \"nearby\"(" + nearBy + ").");
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PlaceFetcher.this.fragment instanceof HomeFragment) {
                            ((HomeFragment) PlaceFetcher.this.fragment).hideMapIndicator();
                        }
                        if (PlaceFetcher.this.fragment instanceof PlaceMapFragment) {
                            ((PlaceMapFragment) PlaceFetcher.this.fragment).hideIndicator();
                        }
                    }
                });
            }

        } else {
            // Non-empty result: the fragment receives the raw JSON string, not the parsed list.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    PlaceFetcher.this.hideIndicator();
                    // A fragment that is no longer added to its activity gets nothing, though the
                    // indicator call above still runs.
                    if (PlaceFetcher.this.fragment.isAdded()) {
                        if (PlaceFetcher.this.fragment instanceof HomeFragment) {
                            if (PlaceFetcher.this.isExclude) {
                                ((HomeFragment) PlaceFetcher.this.fragment).setPlaces(response);
                            } else {
                                ((HomeFragment) PlaceFetcher.this.fragment).addYellowPlaces(response);
                            }
                        }
                        if (PlaceFetcher.this.fragment instanceof PlaceMapFragment) {
                            if (PlaceFetcher.this.isExclude) {
                                ((PlaceMapFragment) PlaceFetcher.this.fragment).setPlaces(response);
                            } else {
                                ((PlaceMapFragment) PlaceFetcher.this.fragment).addYellowPlaces(response);
                            }
                        }
                    }
                }
            });
        }
        // if places.size() <= 0, then call fetch again only when the numerical value at "nearby" is bigger than 0.
    }


    /**
     * 引数のjsonをデータベースに記録。すでに存在すれば更新。
     *
     * @param response
     */
    private void savePlaces(final String response) {
        // A null reply skips saving; fetchSuccess still parses it afterwards.
        if (response != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PlaceResponse placeResponse = new Gson().fromJson(response, PlaceResponse.class);
                    List<Place> places = placeResponse.getPlaces();
                    // All places in one reply share a single transaction, so an exception on any
                    // place rolls back the whole reply because setTransactionSuccessful is never
                    // reached.
                    ActiveAndroid.beginTransaction();
                    try {
                        for (Place place : places) {
                            // A stored place is identified by latitude, longitude and title; the
                            // first match is updated, otherwise a new row is made, so a changed
                            // identifier updates the existing row rather than adding one.
                            List<jp.minodex.guide.db.Place> placeRecords = new Select().from(jp.minodex.guide.db.Place.class).where("latitude = ? and longitude = ? and title = ?", place.getLatitude(), place.getLongitude(), place.getTitle()).limit(1).execute();
                            final jp.minodex.guide.db.Place placeRecord;
                            if (placeRecords.size() == 0) {
                                placeRecord = new jp.minodex.guide.db.Place();

                            } else {
                                placeRecord = placeRecords.get(0);
                            }

                            // Every column is overwritten from the reply, including with null
                            // values the server omits.
                            placeRecord.identifier = place.getId();
                            placeRecord.latitude = place.getLatitude();
                            placeRecord.longitude = place.getLongitude();
                            placeRecord.altitude = place.getAltitude();
                            placeRecord.title = place.getTitle();
                            placeRecord.zipCode = place.getZipCode();
                            placeRecord.address = place.getAddress();
                            placeRecord.tel = place.getTel();
                            placeRecord.facility = place.getFacility();
                            placeRecord.facilityType = place.getFacilityType();
                            placeRecord.href = place.getHref();
                            placeRecord.storm_level = place.getStorm_level();
                            placeRecord.strom_level = place.getStrom_level();
                            placeRecord.tsunami_level = place.getTsunami_level();
                            placeRecord.annotationId = place.getAnnotationId();
                            placeRecord.annotationImage = place.getAnnotationImage();
                            placeRecord.equipment = place.getEquipment();
                            // Saved before its additional rows so they can refer to this place
                            // record.
                            placeRecord.save();

                            // A null or empty list leaves the place's stored additional rows as
                            // they are; rows missing from the reply are never deleted.
                            if (place.getAdditional() != null && place.getAdditional().size() > 0) {
                                for (Additional additional : place.getAdditional()) {
                                    // Additional rows are matched by title and description within
                                    // the place being saved, so a place that shares them with
                                    // another keeps a row of its own.
                                    List<jp.minodex.guide.db.Additional> additionalRecords = new Select().from(jp.minodex.guide.db.Additional.class).where("title = ? and description = ? and place = ?", additional.getTitle(), additional.getDescription(), placeRecord).limit(1).execute();
                                    final jp.minodex.guide.db.Additional additionalRecord;
                                    if (additionalRecords.size() == 0) {
                                        additionalRecord = new jp.minodex.guide.db.Additional();

                                    } else {
                                        additionalRecord = additionalRecords.get(0);
                                    }

                                    additionalRecord.title = additional.getTitle();
                                    additionalRecord.description = additional.getDescription();
                                    additionalRecord.place = placeRecord;
                                    // Existing rows are re-linked to this place and saved again
                                    // even when unchanged.
                                    additionalRecord.save();
                                }
                            }
                        }
                        // Marks the transaction for commit only after every place and additional
                        // row has saved.
                        ActiveAndroid.setTransactionSuccessful();

                    } catch (Exception e) {
                        Log.e(AppUtil.getTag(), "Saving places failed.", e);
                    } finally {
                        // Runs on success and failure alike, so the transaction never stays open.
                        ActiveAndroid.endTransaction();
                    }
                }
            }).start();
        }
    }


    /**
     * HomeFragment shows its map indicator and PlaceMapFragment its own indicator; other fragment
     * types see nothing.
     */
    @Override
    public void presentIndicator() {
        if (this.fragment instanceof HomeFragment) {
            ((HomeFragment) this.fragment).presentMapIndicator();
        }
        if (this.fragment instanceof PlaceMapFragment) {
            ((PlaceMapFragment) this.fragment).presentIndicator();
        }
    }

    @Override
    public void hideIndicator() {
        if (this.fragment instanceof HomeFragment) {
            // HomeFragment's map indicator is hidden only when it already has both elevation and
            // label data, or when no hostname is configured; otherwise it stays visible after the
            // places arrive.
            if ((((HomeFragment) this.fragment).hasElevation() && ((HomeFragment) this.fragment).hasLabel()) || AppConfig.getInstance().getHostname() == null) {
                ((HomeFragment) this.fragment).hideMapIndicator();
            }
        }

        if (this.fragment instanceof PlaceMapFragment) {
            // PlaceMapFragment has no hostname exception: both elevation and label must be present
            // for the indicator to hide.
            if (((PlaceMapFragment) this.fragment).hasElevation() && ((PlaceMapFragment) this.fragment).hasLabel()) {
                ((PlaceMapFragment) this.fragment).hideIndicator();
            }
        }
    }


}
