/*
 * Reads the day's per-point lists and the start index from the Intent and hands them to
 * ViewPagerAdapter, which builds one page per point. Every list uses the same indexing, so entry i
 * of each list describes the same point.
 */
package com.ixvelor.salestrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.adapter.ViewPagerAdapter;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * One page per point of a day (punch in, each stop, punch out), opened at the tapped row. The
 * lists come from PunchDetails_Fragment, EmployeeStatusDetails or RecentVisitAdapter, aligned by
 * index.
 */
public class PunchDetails extends AppCompatActivity {
    ViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    int position;
    ArrayList<String> imageURL, value, comment, gps, address, time, place, turnArndTimevalues;
    ArrayList<LatLng> latlonglist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.punch_details_activity);

        Intent intent = getIntent();
        // Without a position extra the pager opens at the first page.
        position = intent.getIntExtra("position", 0);
        imageURL = intent.getStringArrayListExtra("imageURL");
        value = intent.getStringArrayListExtra("value");
        comment = intent.getStringArrayListExtra("comment");
        gps = intent.getStringArrayListExtra("gps");
        address = intent.getStringArrayListExtra("address");
        time = intent.getStringArrayListExtra("time");
        place = intent.getStringArrayListExtra("place");
        turnArndTimevalues = intent.getStringArrayListExtra("turnArndTimevalues");
        latlonglist = intent.getParcelableArrayListExtra("latlonglist");

        viewPager = (ViewPager) findViewById(R.id.viewPagerPunch);
        // The adapter takes its lists in a different order from the extras above (comment, value,
        // time, imageURL and so on), so keep to this order when editing.
        viewPagerAdapter = new ViewPagerAdapter(PunchDetails.this, comment, value, time, imageURL, gps, address,
                turnArndTimevalues, latlonglist, place);
        viewPager.setAdapter(viewPagerAdapter);
        // This is set after the adapter so that the requested page exists.
        viewPager.setCurrentItem(position);
    }
}
