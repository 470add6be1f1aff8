/*
 * Binds recent visits to a RecyclerView from parallel lists read at the same position: image name,
 * visitor, place, value and time fill each row. Tapping a row starts PunchDetails with the
 * position and every list, including comments, addresses, GPS text, turnaround times and
 * coordinates, so that screen picks out the tapped entry itself. The constructor keeps the lists
 * by reference.
 */
package com.ixvelor.salestrack.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.activity.PunchDetails;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecentVisitAdapter extends RecyclerView.Adapter<RecentVisitAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> values;
    private ArrayList<String> times;
    private ArrayList<String> visitors;
    private ArrayList<String> imageUrls;
    private LayoutInflater layoutInflater;
    /**
     * Fixed in the constructor, so onCreateViewHolder inflates this one layout for every view
     * type.
     */
    private int layoutId;
    ArrayList<String>  places;
    ArrayList<String>  comments;
    ArrayList<String>  gpsList;
    ArrayList<String>  addresses;
    ArrayList<String>  turnAroundTimes;
    ArrayList<LatLng> latLngList;
    public RecentVisitAdapter(Context context, ArrayList<String> places, ArrayList<String> visitors, ArrayList<String> values, ArrayList<String> times, ArrayList<String> imageURL, Context myContext
            , ArrayList<String> comments, ArrayList<String> addresses, ArrayList<String> gpsList,ArrayList<String> turnAroundTimes,ArrayList<LatLng> latLngList) {
        this.context = context;
        this.values = values;
        this.times = times;
        this.visitors = visitors;
        this.imageUrls = imageURL;
        this.comments = comments;
        this.gpsList = gpsList;
        this.addresses = addresses;
        this.latLngList = latLngList;
        this.turnAroundTimes = turnAroundTimes;
        this.places = places;
        layoutId = R.layout.item_recent_lay;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot must be false here because RecyclerView adds the view itself.
        View view = layoutInflater.inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Read from AppSharedPrefs on every bind. The image name goes straight after "getImage/",
        // so "A/" and "v.jpg" give "A/getImage/v.jpg".
        String accountIP = AppSharedPrefs.getInstance(context).getString(context, "accountIp");
        String showImageUrl = accountIP + "getImage/"+ imageUrls.get(position);
        Picasso.with(context).load(showImageUrl).into(holder.imageView);
        // A null field is shown empty, so a recycled row keeps nothing of its previous visit.
        if(visitors.get(position)!=null){
            holder.visitorView.setText(visitors.get(position));
        } else {
            holder.visitorView.setText("");
        }
        // Place text appears only when value is non-null, as place, " - ", value, e.g. "Market -
        // 500"; string concatenation prints a null place as "null".
        if(values.get(position)!=null){
            if(places.get(position) != null && !places.get(position).equals("#")) {
                holder.placeView.setText(places.get(position) + " - " + values.get(position));
            } else {
                holder.placeView.setText(places.get(position) + " - " + values.get(position));
            }
        } else {
            holder.placeView.setText("");
        }
        if(times.get(position)!=null) {
            holder.timeView.setText(times.get(position));
        } else {
            holder.timeView.setText("");
        }

        // A listener is made on each bind and captures the position of that bind.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent= new Intent(context, PunchDetails.class);
                // PunchDetails gets the index plus the whole lists rather than one entry's values.
                intent.putExtra("position",position);
                intent.putStringArrayListExtra("imageURL",imageUrls);
                intent.putStringArrayListExtra("place",places);
                intent.putStringArrayListExtra("comment",comments);
                intent.putStringArrayListExtra("gps",gpsList);
                Log.e("size adress"," "+imageUrls.size());
                intent.putStringArrayListExtra("address",addresses);
                intent.putStringArrayListExtra("time",times);
                intent.putStringArrayListExtra("value",values);
                intent.putStringArrayListExtra("turnArndTimevalues",turnAroundTimes);
                // LatLng is Parcelable, so the coordinates travel as a parcelable list under
                // "latlonglist".
                intent.putParcelableArrayListExtra("latlonglist",latLngList);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from imageUrls, so every other list read in onBindViewHolder or sent
        // on click needs at least as many entries.
        return imageUrls.size();
    }

    /**
     * Finds the five views once per inflated row; layout is the tap target.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView timeView;
        RelativeLayout layout;
        TextView visitorView;
        TextView placeView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            layout = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutrecent);
            visitorView = (TextView) itemView.findViewById(R.id.textViewVisiter);
            placeView = (TextView) itemView.findViewById(R.id.textVisiterPlace);
            timeView = (TextView) itemView.findViewById(R.id.textViewTime);
        }
    }
}
