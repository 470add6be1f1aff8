/*
 * Lists attendance entries from three parallel lists (text, time and image name), one row per
 * index, reusing row views through a tagged ViewHolder. Picasso fetches each row's picture from a
 * URL built from the stored "accountIp" value.
 */
package com.ixvelor.salestrack.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EmployeeStatusAdapter extends BaseAdapter {
    private ArrayList<String> attendanceTexts = null;
    private ArrayList<String> times = null;
    private ArrayList<String> imageNames = null;
    private LayoutInflater layoutInflater = null;
    private final Context context;

    /**
     * Keeps the three lists by reference. They must stay index-aligned, since getView reads all
     * three at the same position.
     */
    public EmployeeStatusAdapter(Context context, ArrayList<String> imageURL,ArrayList<String> attendanceTexts, ArrayList<String> times, Context myContext) {
        this.context = context;
        this.attendanceTexts = attendanceTexts;
        this.times = times;
        this.imageNames = imageURL;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count comes from attendanceTexts alone, so times and imageURL need at least as
        // many entries or getView throws for the extra rows.
        return attendanceTexts.size();

    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the row's data.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        if (view == null) {

            view = layoutInflater.inflate(R.layout.item_list_attendance_details, parent, false);

            holder = new ViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.txtItemAttendance);
            holder.timeView = (TextView) view.findViewById(R.id.txtItemTime);
            holder.imageView = (ImageView) view.findViewById(R.id.imageViewAttDetails);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if(attendanceTexts.get(position)!=null){
            holder.textView.setText(attendanceTexts.get(position));
        }

        holder.timeView.setText(times.get(position));
        String imageName = imageNames.get(position);
        // Read on every bind. No separator is added, so accountIp must already end with one; e.g.
        // "A/" and "p.jpg" give "A/getimage/p.jpg".
        String accountIP = AppSharedPrefs.getInstance(context).getString(context, "accountIp");
        String showImageUrl = accountIP + "getimage/"+ imageName;
        Log.e("show ImageUrl"," "+ showImageUrl);
        // Picasso replaces any pending load for this recycled ImageView with the new request.
        Picasso.with(context).load(showImageUrl).into(holder.imageView);
        return view;
    }

    private static class ViewHolder {
        TextView textView;
        TextView timeView;
        ImageView imageView;
    }
}
