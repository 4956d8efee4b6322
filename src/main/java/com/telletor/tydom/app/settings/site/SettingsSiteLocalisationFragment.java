/*
 * Shows a site on a Google map and lets the user set its position, storing coordinates in the
 * SiteViewModel as degrees times one million, rounded. The arguments SiteId, isNewSite and
 * ConnectSiteSettings choose where the view model comes from and which host interface handles back
 * navigation. While setAutomaticPosition is true, each location fix from the Localisation
 * singleton moves the site. A map long-click also moves it and turns automatic positioning off.
 * onPause persists both coordinates, then starts GeolocService in MODE_PUSH.
 */
package com.telletor.tydom.app.settings.site;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.Localisation;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.camera.PermissionManager;
import com.telletor.tydom.app.profiling.UserProfiling;
import com.telletor.tydom.app.settings.IFragmentNavigation;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.ISiteFragmentNavigation;
import com.telletor.tydom.app.site.AddFirstSiteActivity;
import com.telletor.tydom.app.viewmodel.GeolocService;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsSiteLocalisationFragment extends Fragment
        implements  OnMapReadyCallback,
                    GoogleApiClient.ConnectionCallbacks,
                    GoogleApiClient.OnConnectionFailedListener,
                    LocationListener,
                    PermissionManager.PermissionManagerListener,
                    Localisation.IAccessLocationGranted
{
    private IFragmentNavigation _clickListener = null;
    private View                _backButton = null;
    private SiteViewModel       _siteVM = null;
    private final Logger        log = LoggerFactory.getLogger(SettingsSiteLocalisationFragment.class);

    private long _siteId;
    private boolean isNewSite = false;

    public boolean setAutomaticPosition = true;
    private boolean connectSettingsSite = false;

    //Location
    private GoogleApiClient mGoogleApiClient;
    private MapView mapView;
    private GoogleMap googleMap;
    private MarkerOptions markerOption;
    private Marker marker;

    private boolean _accessLocationGranted;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The SiteId default of -1 applies only when arguments exist but lack the key; with no
            // arguments at all, _siteId stays 0.
            _siteId = bundle.getLong("SiteId",-1);
        }

        View view = inflater.inflate(R.layout.settings_site_localisation_layout, null);

        _backButton = view.findViewById(R.id.settings_site_localisation_back_button);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (this.getArguments() != null) {
            isNewSite = getArguments().getBoolean("isNewSite");
            connectSettingsSite = this.getArguments().getBoolean("ConnectSiteSettings");
        }

        // A new site reuses the AddFirstSiteActivity's view model, so edits made here are visible
        // to that activity. Otherwise a fresh model is loaded by _siteId. Each cast requires the
        // host activity to be of that type, or a ClassCastException is thrown.
        if (isNewSite) {
            _siteVM = ((AddFirstSiteActivity) getActivity()).getSiteViewModel();
            _clickListener = (ISiteFragmentNavigation) getActivity();
        } else {
            if (connectSettingsSite) {
                _siteVM = new SiteViewModel(getActivity(), _siteId);
                _clickListener = (ISiteFragmentNavigation) getActivity();
            } else {
                _siteVM = new SiteViewModel(getActivity(), _siteId);
                _clickListener = (ISettingsFragmentNavigation) getActivity();
            }
        }

        // A stored latitude other than the SiteManager default means the site was already placed,
        // so location fixes must not overwrite it.
        if(_siteVM.getLatitude() != SiteManager.PARIS_LATITUDE){
            setAutomaticPosition = false;
        }

        View exitButton = view.findViewById(R.id.exit_button);
        ImageView exitImageView = (ImageView) view.findViewById(R.id.settings_site_localisation_exit_iv);

        // The exit controls are hidden and made unclickable on tablets and in the connect-site
        // flow.
        if(AppUtils.isOnTablet(getContext()) || connectSettingsSite){
            exitButton.setVisibility(View.INVISIBLE);
            exitImageView.setVisibility(View.INVISIBLE);
            exitImageView.setClickable(false);
        }

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug("onBackClicked");
                _clickListener.onBackClicked(R.id.settings_site_localisation_back_button);
            }
        });

        //Location
        if (mGoogleApiClient != null) {
            // Drops any client left from an earlier view of the same fragment instance before a
            // new one is built.
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();

        mapView = (MapView) view.findViewById(R.id.site_map);
        // MapView needs the host to forward lifecycle calls; onResume, onPause and onDestroy below
        // do the rest.
        mapView.onCreate(savedInstanceState);
        // Delivers the map asynchronously to onMapReady; until then googleMap is null, which the
        // location and permission callbacks check for.
        mapView.getMapAsync(this);

        //Analytics Event
        UserProfiling.addEvent(FirebaseAnalytics.getInstance(getContext()),"access_map");
    }

    //Location
    @Override
    public void onResume() {
        mapView.onResume();
        // Passes this fragment twice because it implements both the location and the
        // access-granted callback types.
        Localisation.getInstance().getLocalisation(getActivity(), this, this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving here means a position set by a long-click or a location fix is kept when the user
        // leaves the screen.
        _siteVM.persistLongitude();
        _siteVM.persistLatitude();

        Intent GeolocIntent = new Intent(getActivity(), GeolocService.class);
        GeolocIntent.putExtra("mode", GeolocService.MODE_PUSH);
        getActivity().startService(GeolocIntent);
        mapView.onPause();
        Localisation.getInstance().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Localisation.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        // If access was reported but the fine-location permission is not actually held, the method
        // returns before any marker or listener is installed.
        if(_accessLocationGranted){
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission
                    .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            this.googleMap.setMyLocationEnabled(true);
        }

        this.googleMap.setOnInfoWindowClickListener(getOnInfoWindowClickListener());
        this.googleMap.setOnMapLongClickListener(getOnMapLongClickListener());

        // Draws the stored position as soon as the map exists, even before any location fix
        // arrives.
        updateMarker();

        this.googleMap.setInfoWindowAdapter(getInfoWindowAdapter());
        this.googleMap.setOnMapLoadedCallback(
                new GoogleMap.OnMapLoadedCallback() {
                    public void onMapLoaded() {
                        // The camera is only moved once the map has rendered, a marker exists and
                        // the API client is connected; zoom 12 matches onLocationChanged.
                        if (marker != null && mGoogleApiClient.isConnected()) {
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(),12);
                            SettingsSiteLocalisationFragment.this.googleMap.animateCamera(cameraUpdate);
                        }
                    }
                }
        );
        this.googleMap.setOnMarkerDragListener(getOnMarkerDragListener());
        // A plain tap does not move the marker; it only stops later location fixes from
        // repositioning the site.
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                setAutomaticPosition = false;
            }
        });

    }

    /**
     * The callbacks are empty, and updateMarker builds the marker with draggable(false).
     */
    private GoogleMap.OnMarkerDragListener getOnMarkerDragListener() {

        return new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {


            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }
        };
    }

    private GoogleMap.InfoWindowAdapter getInfoWindowAdapter() {

        return new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        };
    }

    private GoogleMap.OnMapLongClickListener getOnMapLongClickListener() {

        return new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {

                // Turning automatic positioning off first keeps a later location fix from
                // overwriting the point the user picked.
                setAutomaticPosition = false;
                _siteVM.setLatitude(manageCoordinates(latLng.latitude));
                _siteVM.setLongitude(manageCoordinates(latLng.longitude));
                updateMarker();
            }
        };
    }

    /**
     * Converts degrees to the stored integer form, for example 48.8566134 * 1000000 = 48856613.4,
     * which rounds to 48856613.0.
     */
    private double manageCoordinates(double coordinate) {
        return Math.round(coordinate * 1000000);
    }

    private double manageCoordinatesFromDB(double coordinate) {
        // Reverses manageCoordinates, for example 48856613 / 1000000 = 48.856613, for use as a map
        // LatLng.
        return coordinate / 1000000;
    }

    private GoogleMap.OnInfoWindowClickListener getOnInfoWindowClickListener() {

        return new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

            }
        };
    }

    /**
     * Rebuilds the marker from the view model, removing the old one first so that only one marker
     * is shown. It requires googleMap to be non-null. The 0.5/0.5 anchor centres the icon on the
     * point.
     */
    private void updateMarker() {

        markerOption = new MarkerOptions()
                .position(new LatLng(manageCoordinatesFromDB(_siteVM.getLatitude()),manageCoordinatesFromDB(_siteVM.getLongitude())))
                .title(_siteVM.getName())
                .snippet(_siteVM.getAddress())
                .draggable(false);
        markerOption.anchor(0.5f, 0.5f);

        if (marker != null) {
            marker.remove();
        }
        marker = this.googleMap.addMarker(markerOption);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionResult(int requestCode, int[] grantedResults) {
        // The marker is redrawn only when this is the location request, at least one result
        // exists, the first one is granted and the map is ready.
        if(requestCode == PermissionManager.PERMISSIONS_REQUEST_LOCATION) {
            if (grantedResults.length > 0 && grantedResults[0] == PackageManager.PERMISSION_GRANTED
                    && googleMap != null) {
                updateMarker();
            }
        }
    }


    @Override
    public void onLocationChanged(Location location) {

        // The view model is updated even when the map is not ready yet, so onPause still persists
        // the fix.
        if(setAutomaticPosition) {
            _siteVM.setLatitude((manageCoordinates(location.getLatitude())));
            _siteVM.setLongitude((manageCoordinates(location.getLongitude())));
            if (googleMap == null) {
                return;
            }
            updateMarker();

            // Recentres on the new marker at zoom 12 after every automatic fix.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(),12);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    @Override
    public void onAccessLocationGranted() {
        // The flag is kept so that onMapReady can enable the my-location layer if the map arrives
        // later. It is cleared again if the permission check fails.
        _accessLocationGranted = true;
        if(googleMap != null) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission
                    .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                _accessLocationGranted = false;
                return;
            }
            googleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
