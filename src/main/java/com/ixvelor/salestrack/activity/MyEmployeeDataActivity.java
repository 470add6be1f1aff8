/*
 * Shows a two-tab screen whose pages are fragments held by a pager adapter. The tab strip is bound
 * to the pager, so tapping a tab and swiping between pages stay in step.
 */
package com.ixvelor.salestrack.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.adapter.MyPagerAdapter;

public class MyEmployeeDataActivity extends AppCompatActivity {


    ViewPager viewPager;
    MyPagerAdapter pagerAdapter;
    TabLayout tabLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_employee_data_activity);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);

        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // Fragments are added in tab order, so the employee list is the first page and the
        // location view is the second.
        pagerAdapter.addFragment(new ShowEmployee_Fragment(), "Employee List");
        pagerAdapter.addFragment(new TrackEmployee_Fragment(), "Location");

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

    }
}
