/*
 * Loads the chosen employee's mobile number, name and created date from shared preferences into
 * static fields, then shows three icon-only tabs over a ViewPager: status, visits and company
 * profile. The fields are static so the pages can read them without a reference to this activity;
 * EmployeeStatus_Fragment reads mobileNo and selectedTab that way. A tab listener swaps each tab
 * between two icon sets as it gains or loses selection.
 */
package com.ixvelor.salestrack.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.adapter.EmployeePunch_Detail_PagerAdapter;
import com.ixvelor.salestrack.data.AppSharedPrefs;

public class EmployeeDetail_Tab_Activity extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabLayout;
    EmployeePunch_Detail_PagerAdapter pagerAdapter;
    private int[] tabIcons = {R.drawable.track_emp, R.drawable.visit,R.drawable.cmp_profile};
    private int[] selectedTabIcons={R.drawable.strack_emp,R.drawable.svisit,R.drawable.scmp_profile};
    /**
     * Static, so they hold the values from the most recent onCreate and are shared by every
     * instance of this class.
     */
    static String mobileNo,employeeName,createdDate;
    /**
     * Never assigned in this class, so readers get the int default 0 unless other code sets it.
     */
    static int selectedTab;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_detail_tab);
        mobileNo= AppSharedPrefs.getInstance(this).getString(this,"Emp_mobno");
        employeeName= AppSharedPrefs.getInstance(this).getString(this,"Emp_name");
        createdDate=AppSharedPrefs.getInstance(this).getString(this,"Emp_createdDate");
        viewPager =  findViewById(R.id.viewpager1);
        // With three pages, a limit of two keeps every page alive whichever one is shown, so
        // swiping does not rebuild the other pages.
        viewPager.setOffscreenPageLimit(2);
        tabLayout = (TabLayout)findViewById(R.id.tablayout1);
        pagerAdapter = new EmployeePunch_Detail_PagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new EmployeeStatus_Fragment(),null);
        pagerAdapter.addFragment(new EmployeeVisits_Fragment(),null);
        pagerAdapter.addFragment(new EmployeeProfileInCmp_Fragment(),null);
        viewPager.setAdapter(pagerAdapter);
        // Creates one tab per adapter page with the null titles given to addFragment, so the tabs
        // show only icons. The icons are set below because getTabAt has no tabs to return before
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        // Tab 0 starts selected and gets its tabIcons entry. In this activity tabIcons is the
        // selected look and selectedTabIcons the unselected one, the reverse of
        // EmployeePunch_Detail_Activity.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(selectedTabIcons[1]);
        tabLayout.getTabAt(2).setIcon(selectedTabIcons[2]);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            // The tab losing selection gets back its selectedTabIcons entry, and onTabSelected
            // gives the new tab its tabIcons entry, so only the current tab shows the tabIcons
            // look.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getPosition()==0){
                    tabLayout.getTabAt(0).setIcon(selectedTabIcons[0]);
                }else if (tab.getPosition()==1){
                    tabLayout.getTabAt(1).setIcon(selectedTabIcons[1]);
                }else if (tab.getPosition()==2){
                    tabLayout.getTabAt(2).setIcon(selectedTabIcons[2]);
                }

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition()==0){
                    tabLayout.getTabAt(0).setIcon(tabIcons[0]);
                }else if (tab.getPosition()==1){
                    tabLayout.getTabAt(1).setIcon(tabIcons[1]);
                }else if(tab.getPosition()==2){
                    tabLayout.getTabAt(2).setIcon(tabIcons[2]);
                }

            }
        });
    }
}
