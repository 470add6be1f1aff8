/*
 * Builds one swipeable page per punch record from several parallel lists that share the same
 * index. instantiateItem inflates the page, formats the turnaround and GPS text, and loads the
 * punch image with Picasso. It also wires three click targets: the image opens ImageViewDisplay,
 * the back button closes the host activity, and the map frame starts MapActivity with this
 * record's data plus the full lists. destroyItem and isViewFromObject rely on the returned key
 * being the inflated page itself.
 */
package com.ixvelor.salestrack.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.activity.ImageViewDisplay;
import com.ixvelor.salestrack.activity.MapActivity;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<String> statusValues;
    private ArrayList<String> comments;
    private ArrayList<String> imageNames;
    private ArrayList<String> calls;
    private ArrayList<String> times;
    private ArrayList<String> addresses;
    private ArrayList<String> gpsStrings;
    private ArrayList<String> turnAroundTimes;
    private ArrayList<LatLng> locations = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    /**
     * Stores each list by reference without copying. The argument order (comments, statusValues,
     * times, imageNames, gpsStrings, addresses, turntime, locations, calls) differs from the field
     * order, and swapping two String lists still compiles.
     */
    public ViewPagerAdapter(Context context, ArrayList<String> comments, ArrayList<String> statusValues, ArrayList<String> times, ArrayList<String> imageNames, ArrayList<String> gpsStrings, ArrayList<String> addresses, ArrayList<String> turntime, ArrayList<LatLng> locations, ArrayList<String> calls) {
        this.context = context;
        this.comments = comments;
        this.addresses = addresses;
        this.times = times;
        this.imageNames = imageNames;
        this.statusValues = statusValues;
        this.calls = calls;
        this.turnAroundTimes = turntime;
        this.gpsStrings = gpsStrings;
        this.locations = locations;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the page layout's root to be a RelativeLayout; any other root makes
        // removal throw ClassCastException.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        // Page count comes from statusValues alone, so every list read by position must hold at
        // least this many entries or instantiateItem throws IndexOutOfBoundsException.
        return this.statusValues.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated unattached because the page is added to the container explicitly just before
        // returning.
        View itemView = inflater.inflate(R.layout.punch_details_viewpager_activity2, container, false);
        TextInputEditText txtAddress_punch = itemView.findViewById(R.id.txtAddress_Punch);
        TextInputEditText txtGps_punch = itemView.findViewById(R.id.txtGps_Punch);
        TextView txtPunch_time = itemView.findViewById(R.id.textViewTime);
        TextView txtPunch_time_value = itemView.findViewById(R.id.txtTime_Punch);
        TextInputEditText txtPunch_TurnAroundTime = itemView.findViewById(R.id.txtTurnAround_Punch);
        ImageView imageView = itemView.findViewById(R.id.imageViewPunch);
        Button btnBack = itemView.findViewById(R.id.btnBack_Punch);
        FrameLayout frameLayout = itemView.findViewById(R.id.framgotomap);
        TextInputEditText comment = itemView.findViewById(R.id.txt_comment);

        // One animation instance is started on both time views so they blink together.
        final Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
        // The URL is the stored accountIp preference, then getimage/, then this record's image
        // name; a null preference puts the text null in front.
        final String imageUrl = AppSharedPrefs.getInstance(context).getString(context, "accountIp") + "getimage/" + this.imageNames.get(position);
        Log.e("showValue", " " + this.imageNames.get(position));

        // Values starting with "0" lose their first seven characters and surrounding spaces, then
        // one more leading zero: "0xxxxxx 05:30" becomes "05:30" and then "5:30". Such values must
        // be at least seven characters long. Other non-null values show unchanged, and null leaves
        // the field empty.
        if (turnAroundTimes.get(position) != null) {
            CharSequence seq = "";
            if (turnAroundTimes.get(position).startsWith("0")) {
                seq = turnAroundTimes.get(position).substring(7).trim();
                if (seq.toString().startsWith("0")) {
                    seq = seq.toString().substring(1);
                }
            } else {
                seq = turnAroundTimes.get(position);
            }

            txtPunch_TurnAroundTime.setText(seq);
        }

        txtPunch_time_value.setText(times.get(position));
        txtPunch_time_value.startAnimation(startAnimation);
        txtPunch_time.startAnimation(startAnimation);


        // Drops the first ten characters and the last one, then pads each comma with spaces. A
        // ten-character prefix followed by "12.5,77.1)" displays as "Lat,Lng - 12.5 , 77.1". The
        // value must be at least eleven characters.
        if (gpsStrings.get(position) != null) {

            String values = gpsStrings.get(position);
            String str = values.substring(10, values.length() - 1);
            String lat = str.replace(",", " , ");

            String newStr = "Lat,Lng - ".concat(lat);
            txtGps_punch.setText(newStr);
            txtGps_punch.setSelected(true);
            txtGps_punch.setSingleLine(true);
        }

        txtAddress_punch.setText(this.addresses.get(position));
        comment.setText(this.comments.get(position));


        Picasso.with(this.context).load(imageUrl).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             Intent intent = new Intent(context, ImageViewDisplay.class);
                                             intent.putExtra("strUrl", imageUrl);
                                             context.startActivity(intent);
                                         }
                                     }

        );
        Log.e("ImageURL", imageUrl);

        // The constructor's context must be an Activity for these casts; the back press runs
        // before finish.
        btnBack.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           ((Activity) context).onBackPressed();
                                           ((Activity) context).finish();
                                       }
                                   }
        );

        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map opens only when this record's location and address and the calls list
                // are non-null; otherwise the tap does nothing.
                if (locations.get(position) != null) {

                    if (locations.get(position) != null) {
                        if (addresses.get(position) != null) {
                            if (calls != null) {
                                if (addresses != null) {
                                    if (locations != null) {

                                        Log.e("gotoMap", "Values " + locations.get(position));
                                        Intent in = new Intent(context, MapActivity.class);
                                        in.putExtra("gpsvalues", locations.get(position));
                                        in.putExtra("address", addresses.get(position));
                                        in.putStringArrayListExtra("calls", calls);
                                        in.putStringArrayListExtra("addressList", addresses);
                                        in.putParcelableArrayListExtra("emplatlongList", locations);
                                        context.startActivity(in);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // The pager never attaches pages itself, so the view is added here and removed again in
        // destroyItem.
        container.addView(itemView);


        return itemView;
    }


}
