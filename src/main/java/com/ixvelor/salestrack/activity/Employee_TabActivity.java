/*
 * Hosts three pages (landing, chat and profile) in a ViewPager linked to a TabLayout. It keeps
 * each tab's icon and the toolbar title in step with the page shown. The header shows today's
 * two-digit day and short month name. Leaving the screen with back needs two presses within three
 * seconds.
 */
package com.ixvelor.salestrack.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.adapter.EmployeePagerAdapter;
import com.ixvelor.salestrack.chat.MainFragment;
import com.ixvelor.salestrack.data.AppSharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Employee_TabActivity extends AppCompatActivity
{
    TabLayout tabLayout;
    ViewPager viewPager;
    String monthText;
    String dayText;
    /**
     * Created on the main thread and used only to clear exitPending after the back-press delay.
     */
    Handler handler = new Handler();
    TextView monthName;
    TextView dayOfMonth;
    String dateStamp;
    String userName;
    EmployeePagerAdapter pagerAdapter;
    /**
     * Both icon arrays are indexed by tab position and hold one drawable for each of the three
     * pages added in onCreate.
     */
    private int[] selectedTabIcons = {R.drawable.home2,R.drawable.chat2,R.drawable.cmp_profile};
    private int[] normalTabIcons =  {R.drawable.home,R.drawable.s_chat,R.drawable.scmp_profile};
    /**
     * Static, so it is shared across instances and points at the view of the most recent onCreate.
     */
    static TextView toolbarTitle;

    @SuppressLint("SimpleDateFormat")
    public void updateDate()
    {
        // Each format uses the device default locale and time zone; dateStamp holds the compact
        // year, month and day form.
        dateStamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
        dayText=new SimpleDateFormat("dd").format(new Date());
        monthText =new SimpleDateFormat("MMM").format(new Date());
        dayOfMonth.setText(monthText);
        monthName.setText(dayText);
    }

    /**
     * Set by the first back press. A second press within 3000 ms runs the default back handling.
     * For example, presses at 0 s and 2 s leave the screen, but presses at 0 s and 4 s show the
     * toast again, because the flag was reset at 3 s.
     */
    boolean exitPending=false;
    @Override
    public void onBackPressed() {
        if(exitPending) {
            super.onBackPressed();
            return;
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                exitPending = false;
            }
        }, 3000);
        exitPending = true;
        Toast.makeText(getApplicationContext(), "Please press again to exit", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_tab_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        userName = AppSharedPrefs.getInstance(this).getString(this, "userName");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle.setText("Punch Status ");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        monthName = (TextView) findViewById(R.id.monthname1);
        dayOfMonth = (TextView) findViewById(R.id.dayofmonth1);
        updateDate();
        // The order of the added fragments fixes positions 0 to 2, which the icon arrays and the
        // title switch both rely on.
        pagerAdapter = new EmployeePagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new LandingFragment(), null);
        pagerAdapter.addFragment(new MainFragment(), null );
        pagerAdapter.addFragment(new EmployeeProfile_Fragment(), null);
        viewPager.setAdapter(pagerAdapter);
        // Creates one tab per page, so getTabAt(0) to getTabAt(2) return tabs only after this
        // call.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Page 0 is shown first, so only tab 0 starts with its highlighted icon.
        tabLayout.getTabAt(0).setIcon(selectedTabIcons[0]);
        tabLayout.getTabAt(1).setIcon(normalTabIcons[1]);
        tabLayout.getTabAt(2).setIcon(normalTabIcons[2]);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            // restores the normal icon of the tab being left
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                if (tab.getPosition()==0) {
                    tabLayout.getTabAt(0).setIcon(normalTabIcons[0]);
                }

                if (tab.getPosition() == 1) {
                    tabLayout.getTabAt(1).setIcon(normalTabIcons[1]);
                }
                if (tab.getPosition() == 2) {
                    tabLayout.getTabAt(2).setIcon(normalTabIcons[2]);
                }
            }

            // shows the highlighted icon of the tab being entered
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tab.getPosition()==0) {
                    tabLayout.getTabAt(0).setIcon(selectedTabIcons[0]);
                }
                if (tab.getPosition()==1) {
                    tabLayout.getTabAt(1).setIcon(selectedTabIcons[1]);
                }
                if (tab.getPosition()==2) {
                    tabLayout.getTabAt(2).setIcon(selectedTabIcons[2]);
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels)
            {
            }
            @Override
            public void onPageSelected(int position)
            {

                // The title follows the page. For the chat page the stored company name is used,
                // so a name "X" gives "X's Chat Room".
                switch (position)
                {
                    case 0:
                        toolbarTitle.setText("Punch Status ");
                        break;

                    case 1:
                        String cmpName=AppSharedPrefs.getInstance(Employee_TabActivity.this).getString(Employee_TabActivity.this,"companyName");
                        toolbarTitle.setText(cmpName+"'s "+"Chat Room");
                        break;

                    case 2:
                        // userName is read once in onCreate, so a name saved later appears only
                        // after the activity is created again.
                        toolbarTitle.setText("Welcome " + userName);
                        break;

                }
            }
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }
}
