/*
 * Shows the employee points passed in the launching Intent on a Google Map. Each marker is
 * labelled with the matching "calls" entry and titled with the matching "addressList" entry, read
 * by the same index, so both lists must be at least as long as the point list. onCreate reads the
 * extras, collects the points into a bounds builder and requests the map. onMapReady adds the
 * markers, and onMapLoaded fits the camera to the bounds and then tilts it around the passed
 * current location. A toggle switches between normal and hybrid map types.
 */
package com.ixvelor.salestrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.ixvelor.salestrack.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;

public class MapActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback {
    /**
     * Null until onMapReady, which is why the toggle checks it before use.
     */
    public GoogleMap googleMap;
    /**
     * Created only when there is at least one point, since building empty bounds throws
     * IllegalStateException.
     */
    LatLngBounds.Builder boundsBuilder;
    LatLngBounds bounds;
    ArrayList<LatLng> employeeLatLngs;
    LatLng currentLocation;
    ArrayList<String> callList, addressList;
    String address;
    IconGenerator iconGenerator;


    @Override
    public void onClick(View view) {

    }

    /**
     * Registering the loaded callback here makes onMapLoaded run only after googleMap is set.
     */
    @Override
    public void onMapReady( GoogleMap map) {
        this.googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setTrafficEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.setOnMapLoadedCallback(this);
        // With an empty point list no markers are added.
        if (googleMap != null && employeeLatLngs.size() > 0) {
            for (int i = 0; i < employeeLatLngs.size(); i++) {
                iconGenerator.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.mapicon2));
                Log.e("jordan Calls", " " + callList.get(i));
                // makeIcon draws the call text on the mapicon2 background, with 50 px padding and
                // small text as set in onCreate.
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(callList.get(i)));
                googleMap.addMarker(new MarkerOptions().
                        title(addressList.get(i))
                        .position(employeeLatLngs.get(i))
                        .icon(icon));
            }
        }
    }

    @Override
    public void onMapLoaded() {
        // Zooms to level 15 over 2000 ms. When points exist, the next animateCamera interrupts
        // this zoom right away.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2 * 1000, null);
        if (boundsBuilder != null) {
            bounds = boundsBuilder.build();
            // Fits all points with 25 px padding. When that finishes, the camera keeps its zoom,
            // moves its target to currentLocation, and turns to bearing 30 and tilt 70.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 25), new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(googleMap.getCameraPosition()).target(currentLocation).bearing(30f).tilt(70f).build()));
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_InnerMap);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Map");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        SupportMapFragment mapfragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.innermap);
        mapfragment.getMapAsync(this);


        iconGenerator = new IconGenerator(this);
        iconGenerator.setContentPadding(50, 50, 50, 50);
        iconGenerator.setTextAppearance(android.R.style.TextAppearance_Small);

        Intent intent = getIntent();
        address = intent.getStringExtra("address");
        currentLocation = intent.getParcelableExtra("gpsvalues");
        callList = intent.getStringArrayListExtra("calls");
        addressList = intent.getStringArrayListExtra("addressList");
        // size() is called on the result, so the launching Intent must supply "emplatlongList".
        employeeLatLngs = intent.getParcelableArrayListExtra("emplatlongList");
        if (employeeLatLngs.size() != 0) {
            boundsBuilder = new LatLngBounds.Builder();
            for (int i = 0; i < employeeLatLngs.size(); i++) {
                Log.e("show bounds", " " + employeeLatLngs.get(i));
                boundsBuilder.include(employeeLatLngs.get(i));
            }
        }

        Log.e("show list", " " + employeeLatLngs.size());

        final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggle);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Checked selects the normal map; unchecked selects hybrid and stops any running
                // camera animation.
                if (b) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }

                } else {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        googleMap.stopAnimation();

                    }
                }
            }
        });

    }
}
