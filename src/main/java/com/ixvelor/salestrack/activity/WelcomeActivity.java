/*
 * Shows a four-slide onboarding pager on first launch, then hands off to the admin login screen.
 * PrefManager records whether this is the first launch. On later launches onCreate starts login
 * right away, and launchLoginScreen clears the flag whether the user skips or moves past the last
 * slide. The page-change listener redraws the row of dots and, on the last slide, swaps the next
 * button to the start text and hides skip. MyViewPagerAdapter inflates each slide layout when the
 * pager asks for it and removes it when the pager discards it.
 */
package com.ixvelor.salestrack.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.salestrack.R;

public class WelcomeActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private MyViewPagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    private int[] layoutIds;
    private Button skipButton, nextButton;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking for first time launch - before calling setContentView()
        prefManager = new PrefManager(this);
        // finish does not return from onCreate, so the rest of the setup still runs for this
        // finishing instance.
        if (!prefManager.isFirstTimeLaunch()) {
            launchLoginScreen();
            finish();
        }

        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        // layouts of all welcome sliders
        layoutIds = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4};

        // adding bottom dots

        addBottomDots(0);

        pagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {
                launchLoginScreen();


            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // checking for last page
                // if last page login screen will be launched
                int current = getNextPosition(1);
                if (current < layoutIds.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    launchLoginScreen();
                }

            }
        });
    }

    /**
     * Rebuilds every dot on each call. All dots take the inactive colour at index currentPage,
     * then the current dot takes the active colour at that index, so both colour arrays need at
     * least as many entries as there are slides. For page 2, all four dots get inactive[2] and dot
     * 2 gets active[2].
     */
    private void addBottomDots(int currentPage) {
        dotViews = new TextView[layoutIds.length];
        int[] activeColorsId = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColorsId = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(inactiveColorsId[currentPage]);
            dotsLayout.addView(dotViews[i]);
        }

        if (dotViews.length > 0)
            dotViews[currentPage].setTextColor(activeColorsId[currentPage]);
    }

    private int getNextPosition(int nextItem) {

        return viewPager.getCurrentItem() + nextItem;

    }

    /**
     * Clearing the flag first makes the next start skip the slides, and finishing keeps the back
     * button from returning here.
     */
    protected void launchLoginScreen() {
        prefManager.setFirstTimeLaunch(false);
        startActivity(new Intent(WelcomeActivity.this, AdminLoginActivity.class));
        finish();
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Called only on page selection, so the dots for page 0 are drawn once in onCreate.
            addBottomDots(position);
            if (position == layoutIds.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    };

    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call fetches the inflater again and inflates the slide layout at that position
            // into the pager's container.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layoutIds[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the inflated view itself, so a page matches an object only
            // when they are the same view.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

    }
}
