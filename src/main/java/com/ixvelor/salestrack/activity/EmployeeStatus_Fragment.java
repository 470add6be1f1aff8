/*
 * Shows an employee's last reported position on a Google map, with the employee's photo drawn into
 * the marker. onCreateView takes the mobile number from EmployeeDetail_Tab_Activity's static
 * field, asks for the map asynchronously and starts an AQuery request for the employee's details.
 * The response fills the shared fields location, address, updatedTime, imageUrl and employeeName.
 * setupMapMarker draws from those fields once both the map and the data exist, whichever arrives
 * last, loading the photo through Glide and rendering it into an inflated marker layout. When
 * there are no coordinates, it places a marker at a fixed fallback point saying that no location
 * is available.
 */
package com.ixvelor.salestrack.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself for map readiness and, at first, for map load. The map-load handler is later
 * replaced by the camera-fitting callback in setupMapMarker.
 */
public class EmployeeStatus_Fragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    public GoogleMap map;
    String employeeName,displayName;
    String mobileNo;
    SupportMapFragment mapFragment;
    AQuery aquery;
    /**
     * Lives inside markerView. Both are created once by initMarkerView and reused for every
     * marker, so each render replaces the image in the same view before drawing it.
     */
    private ImageView markerImage;
//    Custom marker view
    private View markerView;
    /**
     * Written by fetchEmployeeDetails and read by the Glide callbacks only when they run, so a
     * marker shows the values held at that moment.
     */
    String address,updatedTime,imageUrl;
    LatLng location;
    LatLngBounds bounds;
    String dayTab,monthTab,companyId;
    TextView dayView,monthView;
    Handler handler = new Handler();
    /**
     * Cleared only after a marker is drawn at a real location. From then on, setupMapMarker still
     * clears the map but adds nothing.
     */
    boolean needsInit = true;
    int tabIndex;
    /**
     * Static, so it refers to the title view of the most recently created instance of this
     * fragment.
     */
    static TextView titleView;
    Address lastAddress;
    /**
     * Collects each location the fetch parses; the map-loaded callback fits the camera to these
     * points.
     */
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Used only to reach the static fields mobileNo and selectedTab, which hold what the hosting
     * activity stored.
     */
    EmployeeDetail_Tab_Activity tabActivity = new EmployeeDetail_Tab_Activity();
    //    creating bitmap from custom marker
    private Bitmap renderViewToBitmap(View profile,Bitmap bitmap) {
        // Puts the photo into the marker layout and measures it with UNSPECIFIED specs, so it
        // takes its natural size. It then lays it out at the origin and draws the background and
        // the view into a new ARGB_8888 bitmap of exactly that size. The bitmap becomes the marker
        // icon. Measure and layout must come before createBitmap, because the bitmap's width and
        // height come from them.
        markerImage.setImageBitmap(bitmap);
        // re-measure it
        profile.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        // assign the measured values to it
        profile.layout(0,
                0,
                profile.getMeasuredWidth(),
                profile.getMeasuredHeight());
        profile.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(profile.getMeasuredWidth(),
                profile.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);

        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable bgDrawable = profile.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        profile.draw(canvas);
        return returnedBitmap;
    }

    private void initMarkerView() {
        // Inflated with a null parent and never attached, so it serves only as a drawing source
        // for renderViewToBitmap.
        markerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_custom_marker, null);
        markerImage = (ImageView) markerView.findViewById(R.id.profile_image);
    }
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // map stays null until this runs. setupMapMarker and the toggle check for null because the
        // fetch or a tap can come first; an answer that came first is drawn at the end here.
        this.map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setTrafficEnabled(true);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        // Registers this fragment's empty onMapLoaded; setupMapMarker replaces it when it draws a
        // real location.
        map.setOnMapLoadedCallback(this);
        // employeeName alone is enough to enter setupMapMarker, which then draws the fallback
        // marker because location is still null.
        if (location != null || employeeName != null) setupMapMarker();
    }

    //    Fetching address from lat lng
    public void updateAddress(LatLng location) {
        // Asks the geocoder for at most one result and keeps that result's first address line. An
        // empty or null list, or an IOException, leaves address unchanged. Other exceptions reach
        // the caller's catch, which then skips the rest of that element.
        try {
            Geocoder coder = new Geocoder(getContext(), Locale.getDefault());
            List<Address> addressList = coder.getFromLocation(location.latitude,location.longitude,1);

            if(addressList != null && addressList.size() > 0)
            {
                lastAddress = addressList.get(0);
                address = "";
                // A result without a first line gives the fixed "address not availabel" text
                // instead.
                address =  lastAddress.getAddressLine(0) != null ? address + lastAddress.getAddressLine(0) : "address not availabel";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the map on every call. Then, while needsInit holds, it draws either the photo marker
     * at location, with its info-window and camera handlers, or the fallback marker when location
     * is null.
     */
    public void setupMapMarker() {
        // Does nothing until onMapReady has stored the map; onMapReady then calls it again for a
        // fetch that finished first.
        if (map != null) {
            // Runs even after needsInit is false, so any later call leaves the map empty.
            map.clear();
            if (needsInit) {
                if (location != null) {
                    GenericRequestBuilder builder;
                    SimpleTarget target;
                    // A null or empty imageUrl falls back to the bundled avatar drawable. Both
                    // paths skip Glide's memory and disk caches, so the image is loaded again on
                    // each call.
                    if (imageUrl!=null&&!imageUrl.equals("")){
                        builder = Glide.with(getContext())
                                .load(imageUrl)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .dontAnimate();
                        target = new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Runs after this method has returned, once Glide delivers the
                                // bitmap. showInfoWindow opens the bubble with name, time and
                                // address right away.
                                map.addMarker(new MarkerOptions().position(location)
                                        .icon(BitmapDescriptorFactory.fromBitmap(renderViewToBitmap(markerView, bitmap)))
                                        .title(employeeName + "  "+updatedTime ).snippet(address)
                                        .zIndex(1)).showInfoWindow();
                            }
                        };
                    }else{
                        builder = Glide.with(getContext())
                                .load(R.drawable.avatar)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .dontAnimate();
                        target = new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                map.addMarker(new MarkerOptions().position(location)
                                        .icon(BitmapDescriptorFactory.fromBitmap(renderViewToBitmap(markerView, bitmap)))
                                        .title(employeeName + "  "+updatedTime ).snippet(address)
                                        .zIndex(1)).showInfoWindow();
                            }
                        };
                    }
                    builder.into(target);

                    // Each tap on the info window loads imageUrl again and adds another marker at
                    // the same place, without removing the earlier one.
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            Glide.with(getContext())
                                    .load(imageUrl)
                                    .asBitmap()
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            map.addMarker(new MarkerOptions().position(location)
                                                    .icon(BitmapDescriptorFactory.fromBitmap(renderViewToBitmap(markerView, bitmap)))
                                                    .title(employeeName + "  "+updatedTime ).snippet(address)
                                                    .zIndex(1)).showInfoWindow();
                                        }
                                    });
                        }
                    });
                    // Replaces the empty handler from onMapReady. Once the map is loaded, it fits
                    // the camera to every collected location with 120 pixels of padding.
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            if(boundsBuilder!=null) {
                                bounds = boundsBuilder.build();

                                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                                        120), new GoogleMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {

                                        // Built from the current camera so the zoom and center
                                        // left by the bounds animation stay; only the tilt becomes
                                        // 60 degrees and the bearing 30.
                                        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(map.getCameraPosition())
                                                .target(map.getCameraPosition().target) // Sets the center of the map to the current target
                                                .bearing(30)
                                                .tilt(60)
                                                .build()));
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        }
                    });
                    // Only a real location ends the setup phase. The fallback branch leaves
                    // needsInit true, so a later call with coordinates can still draw.
                    needsInit = false;
                }else {
                    // Fixed fallback point for when no coordinates are known. The camera jumps
                    // there without animation once the image has loaded.
                    final LatLng defaultLocation = new LatLng(-22.7196, 75.8577);
                    Glide.with(getContext())
                            .load(imageUrl!=null&&!imageUrl.equals("") ? imageUrl : R.drawable.avatar)
                            .asBitmap()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    map.addMarker(new MarkerOptions().position(defaultLocation)
                                            .icon(BitmapDescriptorFactory.fromBitmap(renderViewToBitmap(markerView, bitmap)))
                                            .title("No Location Details are available for "+ employeeName)
                                    ).showInfoWindow();
                                    map.moveCamera(CameraUpdateFactory.newLatLng(defaultLocation));

                                }
                            });
                }
            }
        }
    }
    /**
     * Requests the employee record as a JSON array. The URL is the stored accountIp string with
     * mobileNo and then "/getEmpDetail" appended, with no separator added before mobileNo.
     */
    public void fetchEmployeeDetails() {
        final String url = AppSharedPrefs.getInstance(getActivity().getApplicationContext()). getString(getActivity().getApplicationContext(), "accountIp")
                + mobileNo + "/" + "getEmpDetail";
        aquery = new AQuery(getActivity().getApplicationContext());
        aquery.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray object, AjaxStatus status) {
                // A null or empty array ends the callback without touching the map.
                if (object != null) {
                    Log.e("JsonEmpDetail", ""+object);
                    if (object.length()>0){
                        // These locals outlive each loop pass. lat and lng are reset only after a
                        // location is built, so an element with only lat and a later one with only
                        // lng combine into one location. updatedTime is never reset, so it keeps
                        // the latest time seen. It shadows the field, so the field is written
                        // through EmployeeStatus_Fragment.this.
                        String lat=null,lng=null,updatedTime=null;
                        for (int i = 0; i < object.length(); i++){
                            try {
                                JSONObject empObject = object.getJSONObject(i);
                                if(empObject.has("lng")&&!empObject.isNull("lng")){
                                    lng = empObject.getString("lng");
                                    Log.e("lng=",lng);
                                }if (empObject.has("lat")&&!empObject.isNull("lat")){
                                    lat = empObject.getString("lat");
                                    Log.e("lat=",lat);
                                }if (empObject.has("empImage")&&!empObject.isNull("empImage")){
                                    // Later elements overwrite imageUrl and employeeName, so the
                                    // last element that carries each value wins.
                                    imageUrl = empObject.getString("empImage");
                                    Log.e("url",imageUrl);
                                }if (empObject.has("employeeName")&&!empObject.isNull("employeeName")){
                                    employeeName = empObject.getString("employeeName");
                                    Log.e("employeeName=",employeeName);
                                    // The title uses the name stored in preferences under
                                    // Emp_name, while the marker titles use employeeName from the
                                    // response.
                                    displayName=AppSharedPrefs.getInstance(getActivity()).getString(getActivity(),"Emp_name");
                                    titleView.setText(displayName+"'s Location");
                                }try {
                                    if (empObject.has("updatedTime")&&!empObject.isNull("updatedTime")){
                                        String rawTime = empObject.getString("updatedTime");
                                        // The quoted 'Z' is matched as literal text, so the
                                        // parser is set to UTC; the time is shown in the device's
                                        // zone. T14:05:00.000Z shows as 2:05 PM on a UTC device.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        SimpleDateFormat sdf1 = new SimpleDateFormat("h:mm a");
                                        updatedTime = sdf1.format(sdf.parse(rawTime));
                                        Log.e("updatedTime=",updatedTime);
                                    }if (lat!=null&&lng!=null) {
                                        // For example, lat "22.5" and lng "75.9" give LatLng(22.5,
                                        // 75.9), which is then geocoded, added to the bounds and
                                        // stamped with the time. A number that fails to parse
                                        // throws before the reset, so lat and lng carry over.
                                        location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                                        Log.e("LatLngs", "" + location);
                                        updateAddress(location);
                                        boundsBuilder.include(location);
                                        EmployeeStatus_Fragment.this.updatedTime=updatedTime;
                                        lat=null;
                                        lng=null;
                                    }else if (map != null){
                                        // Each element without both coordinates adds a fallback
                                        // marker of its own, so several such elements add several
                                        // markers. Before the map is ready, onMapReady draws one.
                                        final LatLng defaultLocation = new LatLng(-22.7196, 75.8577);
                                        Glide.with(getContext())
                                                .load(imageUrl!=null&&!imageUrl.equals("") ? imageUrl : R.drawable.avatar)
                                                .asBitmap()
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .skipMemoryCache(true)
                                                .dontAnimate()
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                                        map.addMarker(new MarkerOptions().position(defaultLocation)
                                                                .icon(BitmapDescriptorFactory.fromBitmap(renderViewToBitmap(markerView, bitmap)))
                                                                .title("No Location Details are available for "+ employeeName)
                                                        ).showInfoWindow();
                                                        map.moveCamera(CameraUpdateFactory.newLatLng(defaultLocation));
                                                    }
                                                });
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // setupMapMarker draws only when the map is ready; otherwise onMapReady
                        // draws it later from these fields.
                        if (location != null){
                            setupMapMarker();
                        }
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // markerView must exist before any Glide callback renders a marker, and mobileNo must be
        // set before fetchEmployeeDetails builds its URL, so the calls below keep this order.
        View view = inflater.inflate(R.layout.track_employee_fragment_layout, container, false);
        initMarkerView();
        titleView = view.findViewById(R.id.tv);
        dayView = view.findViewById(R.id.dayofmonth1);
        monthView = view.findViewById(R.id.monthname1);
        // Static fields of EmployeeDetail_Tab_Activity read through an instance, so they carry
        // what its onCreate loaded from preferences.
        mobileNo=tabActivity.mobileNo;
        tabIndex=tabActivity.selectedTab;
        monthTab=AppSharedPrefs.getInstance(getActivity()).getString(getActivity().getApplicationContext(), "month_tab");
        dayTab=AppSharedPrefs.getInstance(getActivity()).getString(getActivity().getApplicationContext(), "day_tab");
        dayView.setText(monthTab);
        monthView.setText(dayTab);
        companyId = AppSharedPrefs.getInstance(getActivity()).getString(getActivity().getApplicationContext(), "companyId");
        Log.e("Company Id", companyId);
        // The map is a child fragment in this layout, so it is found through the child fragment
        // manager; getMapAsync later calls onMapReady.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.innermap1);
        mapFragment.getMapAsync(this);
        ToggleButton toggle = (ToggleButton) view.findViewById(R.id.toggle1);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the normal map; unchecked shows the hybrid map and stops any
                // camera animation. Traffic is switched on in both cases, and taps before the map
                // is ready do nothing.
                if (isChecked) {
                    if (map == null)
                        return;
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    if (map == null)
                        return;
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    map.stopAnimation();
                }
                map.setTrafficEnabled(true);

            }
        });
        // Started after the map request, so either one can finish first; the null checks in
        // setupMapMarker and onMapReady cover both orders.
        fetchEmployeeDetails();
        return view ;
    }
    /**
     * Empty handler, registered in onMapReady until setupMapMarker replaces it with the
     * camera-fitting callback.
     */
    @Override
    public void onMapLoaded() {
    }


}
