/*
 * Shows the last reported position of each employee that has coordinates on a Google map, as a
 * marker drawn from the employee's photo and titled with the name and local update time.
 * onCreateView starts the map asynchronously and requests locations at once. loadEmployeeLocations
 * empties the parallel lists, fetches a JSON array, and appends one entry per usable object to
 * positions, employeeNames, updateTimes, addresses, mobileNumbers and imageUrls at the same index,
 * then calls addMarkersToMap. That method adds each marker when its image finishes loading, by
 * rendering the shared markerView into a bitmap. Tapping an info window looks up the employee by
 * the marker title, stores the mobile number and name in shared preferences, and opens the detail
 * tab activity.
 */
package com.ixvelor.salestrack.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the map-ready callback, but its own onMapLoaded is empty: the first
 * non-empty marker pass installs a different loaded callback in its place.
 */
public class TrackEmployee_Fragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    /**
     * Company credit parsed from the stored string; at zero or below locationLayout is shown,
     * otherwise it stays invisible.
     */
    int cmpCredit;
    String companyId;
    public GoogleMap googleMap;
    /**
     * These six lists run in parallel: index i in each describes the same employee, and
     * loadEmployeeLocations appends to all of them together. The marker callbacks read them by
     * index, so they must stay the same length.
     */
    ArrayList<String> employeeNames = new ArrayList<>();
    ArrayList<String> mobileNumbers = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<String> addresses = new ArrayList<>();
    ArrayList<LatLng> positions = new ArrayList<>();
    ArrayList<String> updateTimes = new ArrayList<>();
    ProgressDialog progressDialog;
    LatLngBounds bounds;
    /**
     * Field loop counter for the first-load branch of addMarkersToMap; each pass copies it into a
     * final local for the image callbacks.
     */
    int loopIndex;
    private ImageView profileImage;
    SupportMapFragment mapFragment;
    AQuery aQuery;
    /**
     * LatLngBounds.Builder.build throws IllegalStateException if no point was included, so bounds
     * are only built on passes where positions is non-empty.
     */
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    private SwipeRefreshLayout refreshLayout;
    /**
     * A single inflated marker layout shared by every marker; createMarkerBitmap puts a new photo
     * into it and snapshots it, so each bitmap is complete before the next photo is set.
     */
    private View markerView;
    ImageView refreshButton;
    /**
     * Bound to the thread that constructs the fragment; it holds delayed reloads from the refresh
     * button, and onDestroy clears it.
     */
    Handler handler = new Handler();
    /**
     * True until the first pass with positions; that pass also installs the info window listener
     * and fits the camera once the map reports it has loaded. Later passes fit the camera
     * immediately.
     */
    boolean firstLoad = true;
    /**
     * Both maps are keyed by name, two spaces and formatted time, e.g. "name  3:05 PM", the same
     * string used as the marker title. Two employees with the same name and time share a key, and
     * the later entry wins.
     */
    Map<String,String> mobileByKey = new HashMap<>();
    Map<String,String> nameByKey = new HashMap<>();
    RelativeLayout locationLayout;
    /**
     * Sets the photo into markerView's image, measures and lays the view out at its natural size,
     * then draws its background and contents onto a new ARGB_8888 bitmap of that size.
     * profileImage belongs to markerView, so the marker argument is expected to be markerView.
     */
    private Bitmap createMarkerBitmap(View marker, Bitmap bitmap) {
        profileImage.setImageBitmap(bitmap);
        // UNSPECIFIED lets the detached view take its own wrap-content size, because it has no
        // parent to constrain it.
        marker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        marker.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = marker.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        marker.draw(canvas);
        return returnedBitmap;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_emp_location, container, false);
        // createMarkerView calls getActivity, so this must run while the fragment is attached.
        createMarkerView();
        locationLayout = (RelativeLayout) view.findViewById(R.id.l1);
        // The map fragment is looked up in the child manager from the inflated layout; getMapAsync
        // later delivers the map through onMapReady.
        mapFragment =(SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // A non-numeric stored value makes Integer.parseInt throw NumberFormatException here,
        // which ends view creation.
        cmpCredit = Integer.parseInt(AppSharedPrefs.getInstance(getContext()).getString(getContext(), "cmpCredit"));
        companyId = AppSharedPrefs.getInstance(getContext()).getString(getContext(), "companyId");
        refreshButton = (ImageView) view.findViewById(R.id.imageViewRefresh);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The pull gesture is turned off; the layout is used only for its refreshing indicator,
        // which is cleared.
        refreshLayout.setEnabled(false);
        if(cmpCredit<=0){
            locationLayout.setVisibility(View.VISIBLE);
        }else{
            locationLayout.setVisibility(View.INVISIBLE);
        }
        ToggleButton toggle = (ToggleButton) view.findViewById(R.id.toggle);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the normal map and unchecked shows the hybrid map, and traffic
                // stays on either way. Before onMapReady, googleMap is null and the change is
                // ignored.
                if (isChecked) {
                    if(null==googleMap)
                        return;
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {

                    if(null==googleMap)
                        return;
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    googleMap.stopAnimation();
                }
                googleMap.setTrafficEnabled(true);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload starts 10 seconds after the tap, and the progress dialog is created
                // only then. Repeated taps queue one reload each.
                handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage("Please wait....");
                                progressDialog.show();
                                loadEmployeeLocations();
                            }
                        }, 10000);
                    }

        });

        refreshLayout.setRefreshing(false);
        // The AJAX callback dismisses this dialog. The first load can finish before onMapReady, in
        // which case addMarkersToMap returns without drawing anything.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait....");
        progressDialog.show();
        loadEmployeeLocations();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reload still waiting from a refresh tap would run with no activity.
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("InflateParams")
    private void createMarkerView() {
        // The layout is inflated with no parent, so its root layout params are not applied. It is
        // never attached to a window and is only drawn into bitmaps.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        markerView = inflater.inflate(R.layout.view_custom_marker, null);
        profileImage = (ImageView) markerView.findViewById(R.id.profile_image);
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        googleMap = gMap;
        // MAP_TYPE_NORMAL matches the toggle's checked state.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setTrafficEnabled(true);

        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setOnMapLoadedCallback(this);
        // Returning false keeps the map's default marker click behaviour: the camera moves to the
        // marker and its info window opens.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });
    }
    /**
     * Each call that returns normally appends exactly one string to addresses: the nearest match's
     * first address line, or a fallback text when there is no match, the line is null, or an
     * IOException occurs. That keeps addresses aligned with positions. The Geocoder lookup blocks
     * the calling thread.
     */
    public void reverseGeocode(LatLng pos){
        try {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> listAddresses = geocoder.getFromLocation(pos.latitude,pos.longitude,1);
            if(null!=listAddresses&&listAddresses.size()>0){
                Address address = listAddresses.get(0);
                if(address.getAddressLine(0)!=null) {
                    addresses.add("" + address.getAddressLine(0));
                }else{
                    addresses.add("address not availabel");
                }
            } else {
                addresses.add("address not availabel");
            }
        } catch (IOException e) {
            e.printStackTrace();
            addresses.add("address not availabel");
        }
    }
    /**
     * Clears the map and starts one Glide bitmap load per position, using the image URL or a
     * bundled drawable when the URL is null or empty. Markers appear only as their bitmaps arrive,
     * so they can be added in any order. Memory and disk caching are both off, so each pass
     * fetches every image again.
     */
    public void addMarkersToMap() {
        if(null==googleMap)
            return;
        // Removes the previous load's markers before the new ones arrive.
        googleMap.clear();
        if(firstLoad)
        {
            if (positions.size() > 0) {
                for (loopIndex = 0; loopIndex < positions.size(); loopIndex++) {
                    // The callback runs after the loop has finished, when loopIndex equals
                    // positions.size(), so it must read this final copy instead.
                    final int position = loopIndex;
                    GenericRequestBuilder requestBuilder;
                    if(imageUrls.get(position)!=null && !imageUrls.get(position).equals("")){
                        requestBuilder = Glide.with(getContext())

                                .load(imageUrls.get(position))
                                .asBitmap()
                                .dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache( true);
                        requestBuilder.into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Each marker opens its info window as it is added. The map shows
                                // one info window at a time, so the marker whose bitmap arrives
                                // last keeps it open.
                                googleMap.addMarker(new MarkerOptions().position(positions.get(position)).icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(markerView,bitmap))).title(employeeNames.get(position)+"  "+ updateTimes.get(position)).snippet(addresses.get(position)).zIndex(1.0f)).showInfoWindow();
                            }
                        });
                    }
                    else{
                        requestBuilder = Glide.with(getContext())

                                .load(R.drawable.avatar)
                                .asBitmap()
                                .dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache( true);
                        requestBuilder.into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                googleMap.addMarker(new MarkerOptions().position(positions.get(position)).icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(markerView,bitmap))).title(employeeNames.get(position)+ "  "+ updateTimes.get(position)).snippet(addresses.get(position)).zIndex(1.0f)).showInfoWindow();
                            }
                        });
                    }

                }
                // The title is the key into mobileByKey and nameByKey. The employee is passed to
                // the detail activity through the Emp_mobno and Emp_name preferences, not through
                // intent extras.
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() { //Marker Info window click handling
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        String titile=""+marker.getTitle();
                        Intent intent=new Intent(getActivity(), EmployeeDetail_Tab_Activity.class);
                        AppSharedPrefs.getInstance(getActivity()).putString(getActivity(),  "Emp_mobno", mobileByKey.get(titile));
                        AppSharedPrefs.getInstance(getActivity()).putString(getActivity(),  "Emp_name", nameByKey.get(titile));
                        startActivity(intent);
                    }
                });
                // Replaces the fragment's empty loaded callback. Once the tiles load, the camera
                // fits all positions with 120 px padding, then keeps the same centre and tilts to
                // 60 degrees at bearing 30.
                googleMap.setOnMapLoadedCallback( new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if(boundsBuilder!=null) {
                            bounds = boundsBuilder.build();
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120), new GoogleMap.CancelableCallback()
                            {
                                @Override
                                public void onFinish()
                                {
                                    CameraPosition cameraPosition = new CameraPosition.Builder(googleMap.getCameraPosition())
                                            .target(googleMap.getCameraPosition().target)
                                            .bearing(30)
                                            .tilt(60)
                                            .build();
                                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                }

                                @Override
                                public void onCancel() {

                                }

                            });
                        }
                    }
                });
                // Set only when positions were non-empty, so a first pass with no positions keeps
                // the first-load path for the next pass.
                this.firstLoad = false;
            }
        }
        else if (positions.size() > 0) {
            for(int i=0; i < positions.size(); i++){
                GenericRequestBuilder requestBuilder;
                if(imageUrls.get(i)!=null && !imageUrls.get(i).equals("") ){
                    requestBuilder = Glide.with(getContext())
                            .load(imageUrls.get(i))
                            .asBitmap()
                            .dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache( true);
                    final int position = i;
                    requestBuilder.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            googleMap.addMarker(new MarkerOptions().position(positions.get(position)).icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(markerView,bitmap))).title(employeeNames.get(position) + "  "+ updateTimes.get(position)).snippet(addresses.get(position)).zIndex(1.0f)).showInfoWindow();
                        }
                    });
                }
                else{
                    requestBuilder = Glide.with(getContext())

                            .load(R.drawable.defaultimage)
                            .asBitmap()
                            .dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache( true);
                    final int position = i;
                    requestBuilder.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            googleMap.addMarker(new MarkerOptions().position(positions.get(position)).icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(markerView,bitmap))).title(employeeNames.get(position)+ "  "+ updateTimes.get(position)).snippet(addresses.get(position)).zIndex(1.0f)).showInfoWindow();
                        }
                    });
                }
            }
            // Rebuilt from this load's positions; boundsBuilder is reset with the lists before each
            // request.
            bounds = boundsBuilder.build();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120), new GoogleMap.CancelableCallback()
            {
                @Override
                public void onFinish()
                {
                    // The Builder copies the current camera position, so the target stays where
                    // the bounds fit placed it.
                    CameraPosition cameraPosition = new CameraPosition.Builder(googleMap.getCameraPosition())
                            .bearing(10)
                            .tilt(60)
                            .build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }

                @Override
                public void onCancel() {

                }

            });
        }
    }

    /**
     * Empties the lists, the mobile map and the bounds builder before the request, so a reload
     * replaces the data instead of adding to it. The URL is the stored accountIp followed by
     * companyId and "/getEmpGpsLoc": for example, base "host/" and company "12" give
     * "host/12/getEmpGpsLoc".
     */
    public void loadEmployeeLocations() {

        positions.clear();
        employeeNames.clear();
        addresses.clear();
        updateTimes.clear();
        mobileNumbers.clear();
        mobileByKey.clear();
        imageUrls.clear();
        boundsBuilder = new LatLngBounds.Builder();
        final String employeeLocationsUrl=AppSharedPrefs.getInstance(this.getContext()).getString(this.getContext(), "accountIp")+companyId+"/getEmpGpsLoc";

        aQuery = new AQuery(this.getContext());
        // AQuery runs the request asynchronously and calls back with the parsed array, or with
        // null when the request or the parse fails.
        aQuery.ajax(employeeLocationsUrl,JSONArray.class,new AjaxCallback<JSONArray>(){
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                // Dismissed on every response, including a null one. No other failure is shown to
                // the user.
                progressDialog.dismiss();
                if(null!=json){
                    Log.e("json",""+json);
                    if(json.length()>0){
                        for(int index=0;index<json.length();index++){
                            // Every field starts null and stays null when its key is missing or
                            // JSON null. Only lat and lng decide whether the entry is kept.
                            String latStr=null, lngStr=null,empName=null,mobNo=null,emplImage=null,upTime=null;

                            try {
                                JSONObject employeeObject=json.getJSONObject(index);
                                if(employeeObject.has("employeeName")&&!employeeObject.isNull("employeeName"))
                                    empName=employeeObject.getString("employeeName");
                                if(employeeObject.has("lat")&&!employeeObject.isNull("lat"))
                                    latStr=employeeObject.getString("lat");
                                if(employeeObject.has("lng")&&!employeeObject.isNull("lng"))
                                    lngStr=employeeObject.getString("lng");
                                if(employeeObject.has("mobileNo")&&!employeeObject.isNull("mobileNo"))
                                    mobNo=employeeObject.getString("mobileNo");
                                if(employeeObject.has("empImage")&&!employeeObject.isNull("empImage"))
                                    emplImage=employeeObject.getString("empImage");
                                if(employeeObject.has("updatedTime")&&!employeeObject.isNull("updatedTime")) {

                                    // For example, a value at 09:30 UTC shows as "3:00 PM" on a
                                    // device in a UTC+5:30 zone.
                                    String updatedTime = employeeObject.getString("updatedTime");
                                    // The time is read as UTC and shown in the device's zone. A
                                    // ParseException falls to the generic catch and skips this
                                    // object.
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("h:mm a");
                                    upTime=simpleDateFormat1.format(dateFormat.parse(updatedTime));
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                            // Entries without both coordinates are dropped. A non-numeric
                            // coordinate makes parseDouble throw before anything is appended.
                            // reverseGeocode appends the address first, and the other lists follow
                            // only after it returns, so the lists stay aligned.
                            if(latStr!=null&&lngStr!=null) {
                                try {
                                    LatLng positionTest = new LatLng(Double.parseDouble(latStr), Double.parseDouble(lngStr));
                                    reverseGeocode(positionTest);
                                    positions.add(positionTest);
                                    boundsBuilder.include(positionTest);
                                    employeeNames.add(empName);
                                    updateTimes.add(upTime);
                                    mobileNumbers.add(mobNo);
                                    imageUrls.add(emplImage);
                                    // The key matches the marker title built in addMarkersToMap;
                                    // the mobile number is stored as the text "null" when it was
                                    // absent.
                                    mobileByKey.put(empName+"  "+upTime,""+mobNo);
                                    nameByKey.put(empName+"  "+upTime,""+empName);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        // An empty or wholly unusable response skips drawing, which leaves any
                        // markers already on the map.
                        if(positions.size()>0){
                            addMarkersToMap();
                        }
                    }
                }
            }
        });
        // Runs as soon as the request is queued, not when it completes.
        this.refreshLayout.setRefreshing(false);

    }

}
