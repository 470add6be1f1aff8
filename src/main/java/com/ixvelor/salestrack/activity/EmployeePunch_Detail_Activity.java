/*
 * Shows one day's punch record for an employee in two icon-only tabs, a punch detail page and a
 * map page. The mobile number, date and name from the starting intent are copied into shared
 * preferences under punch_mob, punch_date and punch_name, so other code can read them there by
 * key. A tab listener shows each tab's selectedTabIcons entry while it is selected and its
 * tabIcons entry otherwise.
 */
package com.ixvelor.salestrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.adapter.EmployeePunch_Detail_PagerAdapter;
import com.ixvelor.salestrack.data.AppSharedPrefs;

public class EmployeePunch_Detail_Activity extends AppCompatActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Taken from the intent extras of the same names. getStringExtra gives null for any extra the
     * sender left out.
     */
    String mobileNo,date,name;
    EmployeePunch_Detail_PagerAdapter pagerAdapter;
    /**
     * Indexed by tab position: 0 is the punch detail page and 1 is the map page. Here
     * selectedTabIcons is the selected look, the reverse of EmployeeDetail_Tab_Activity.
     */
    private int[] selectedTabIcons = {R.drawable.bpunchdetail,R.drawable.track_emp};
    private int[] tabIcons = {R.drawable.punchdetail,R.drawable.strack_emp};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_punch_detail_tabs);

        viewPager =  findViewById(R.id.viewpager2);
        tabLayout = (TabLayout)findViewById(R.id.tablayout2);
        pagerAdapter = new EmployeePunch_Detail_PagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new PunchDetails_Fragment(),null);
        pagerAdapter.addFragment(new PunchDeatailMap_Fragment(),null);
        viewPager.setAdapter(pagerAdapter);
        // Tabs exist only after this call, so the icons must be set after it. The two null titles
        // leave each tab with just its icon.
        tabLayout.setupWithViewPager(viewPager);
        // Tab 0 is the starting selection, so it starts with its selected icon and tab 1 with its
        // unselected one.
        tabLayout.getTabAt(0).setIcon(selectedTabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        Intent intent = getIntent();
        mobileNo = intent.getStringExtra("mobileNo");
        date = intent.getStringExtra("date");
        name = intent.getStringExtra("name");

        // The values go through preferences, not fragment arguments, so any page can look them up
        // by key.
        AppSharedPrefs.getInstance(this).putString(this, "punch_mob",mobileNo );
        AppSharedPrefs.getInstance(this).putString(this, "punch_date",date );
        AppSharedPrefs.getInstance(this).putString(this, "punch_name",name );
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The tab losing selection gets its tabIcons entry back, and onTabSelected below
                // gives the new tab its selectedTabIcons entry.
                if (tab.getPosition()==0){
                    tabLayout.getTabAt(0).setIcon(tabIcons[0]);
                }else if (tab.getPosition()==1){
                    tabLayout.getTabAt(1).setIcon(tabIcons[1]);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition()==0){
                    tabLayout.getTabAt(0).setIcon(selectedTabIcons[0]);
                }else if (tab.getPosition()==1){
                    tabLayout.getTabAt(1).setIcon(selectedTabIcons[1]);
                }
            }
        });
    }
}
